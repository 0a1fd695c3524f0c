/*
 * API call with no arguments; its response is read as a list of contact statuses.
 */
package com.belvinix.schema;

public class GetStatusesRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2180006;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
    }

    @Override
    public String methodName() {
        return "contacts.getStatuses";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        ObjectVector vector = new ObjectVector();
        int count = serializer.readInt();

        for (int i = 0; i < count; ++i) {
            int innerMagic = serializer.readInt();
            ContactStatus status = ContactStatus.parse(serializer, innerMagic, strict);

            if (status == null) {
                return vector;
            }

            vector.items.add(status);
        }

        return vector;
    }
}
