/*
 * Document attribute that writes the inherited value and then count, title and sort; deserialize
 * reads the same four fields in the same order.
 */
package com.belvinix.schema;

public class TitledIntRecord extends DocumentAttribute {
    public static int constructorId = 1999008;

    public int count;
    public String title;
    public int sort;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        // value comes first, so these bytes start the same way as the single-int attribute before
        // the extra fields.
        serializer.writeInt(value);

        serializer.writeInt(count);
        serializer.writeString(title);
        serializer.writeInt(sort);
    }

    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        value = serializer.readInt();

        count = serializer.readInt();
        title = serializer.readString();
        sort = serializer.readInt();
    }
}
