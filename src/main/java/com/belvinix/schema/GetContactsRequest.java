/*
 * API request for contacts.getContacts. serialize writes the constructor id, offset and limit, and
 * parseResponse decodes the reply through ContactsBase.parse using the magic the caller already
 * read.
 */
package com.belvinix.schema;

public class GetContactsRequest extends TlObject implements ApiMethod {

    public static int constructorId = 2180003;
    public int offset;
    public int limit;

    public GetContactsRequest() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        os.writeInt(this.offset);
        os.writeInt(this.limit);
    }

    @Override
    public String methodName() {
        return "contacts.getContacts";
    }

    @Override
    public TlObject parseResponse(Serializer is, int magic, boolean exception) {
        return ContactsBase.parse(is, magic, exception);
    }

}
