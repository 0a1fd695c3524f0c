/*
 * Abstract base for user status types, sharing the kind field. parse maps six consecutive
 * constructor ids to concrete classes and lets the chosen object read the rest of its body.
 */
package com.belvinix.schema;

public abstract class UserStatus extends TlObject {

    public int kind;

    public static UserStatus parse(Serializer reader, int magic, boolean strict) {
        UserStatus obj = null;
        switch (magic) {
            case 0x0016e361:
                obj = new UserStatusVariant1();
                break;
            case 0x0016e362:
                obj = new OkResult2();
                break;
            case 0x0016e363:
                obj = new UserStatusEmpty();
                break;
            case 0x0016e364:
                obj = new EmptyResult2();
                break;
            case 0x0016e365:
                obj = new UserStatusVariant5();
                break;
            case 0x0016e366:
                obj = new UserStatusVariant6();
                break;

        }
        // On an id outside the six, strict mode throws; otherwise null is returned and nothing
        // past the id is read.
        if (obj == null && strict)
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.UserStatus", magic));
        if(obj != null)
            obj.deserialize(reader, strict);
        return obj;
    }
}
