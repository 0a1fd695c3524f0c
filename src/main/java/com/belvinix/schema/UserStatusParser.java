/*
 * Wrapper holding flags and a UserStatus. Its static parse creates an instance only for its own
 * constructor id; deserialize reads flags, then the nested status's constructor id, and lets
 * UserStatus.parse pick the concrete status.
 */
package com.belvinix.schema;

public class UserStatusParser extends TlObject {

    public static int CONSTRUCTOR_ID = 3250001;

    public int flags;
    public UserStatus status;

    public static UserStatusParser parse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        // Other ids throw or yield null, according to exceptionWhenUndefinedObject.
        if (UserStatusParser.CONSTRUCTOR_ID == constructorId) {
            final UserStatusParser r = new UserStatusParser();
            r.deserialize(s, exceptionWhenUndefinedObject);
            return r;
        }
        if (exceptionWhenUndefinedObject) throw new RuntimeException(String.format("Can't parse magic %x in DTO.ConnectionStatus", constructorId));
        else return null;
    }

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeInt(flags);
        // status must be non-null; it is written after flags, matching the read order.
        status.serialize(s);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        flags = s.readInt();
        int constructorId = s.readInt();
        status = UserStatus.parse(s, constructorId, exceptionWhenUndefinedObject);

    }

}
