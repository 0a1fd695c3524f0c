/*
 * API request that sends a list of InputUser contacts as one vector: magic, vector magic, count,
 * then each contact's own serialization. It runs as contacts.deleteContacts, and its reply is
 * parsed by BoolResult.parse rather than ContactsBase.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class DeleteContactsRequest extends TlObject implements ApiMethod {
    public static int magic = 2180005;
    public ArrayList<InputUser> contacts = new ArrayList<>();

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(ObjectVector.vectorMagic);
        int count = this.contacts.size();
        output.writeInt(count);

        for(int a = 0; a < count; ++a) {
            this.contacts.get(a).serialize(output);
        }

    }

    @Override
    public String methodName() {
        return "contacts.deleteContacts";
    }

    @Override
    public TlObject parseResponse(Serializer input, int magic, boolean strict) {
        return BoolResult.parse(input, magic, strict);
    }
}
