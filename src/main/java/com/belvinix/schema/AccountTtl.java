/*
 * Carries a single number of days, written as this class's constructor id followed by one int;
 * parse accepts only that id and then reads the int.
 */
package com.belvinix.schema;

public class AccountTtl extends TlObject {
    public static int constructorId = 1000003;

    public static AccountTtl parse(Serializer serializer, int magic, boolean instance) {
        // With instance false, an unknown id yields null instead of an exception.
        if (constructorId != magic) {
            if (instance) {
                throw new RuntimeException( String.format("Can't parse magic %x in DTO.AccountDaysTTL", Integer.valueOf( magic )));
            }
            return null;
        }
        AccountTtl result = new AccountTtl();
        result.deserialize(serializer, instance);
        return result;
    }

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(ttlDays);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        ttlDays = serializer.readInt();
    }

    public int ttlDays;
}
