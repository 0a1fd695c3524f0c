/*
 * Document attribute holding one string, written after the constructor id. deserialize reads only
 * the string, because the caller's dispatch has already consumed the id.
 */
package com.belvinix.schema;

public class StringField extends DocumentAttribute {

    public static int constructorId = 1999004;
    public String value;

    public StringField() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        os.writeString(this.value);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.value = is.readString();
    }
}
