/*
 * Status notice with an int code and a text string; serialize writes the magic id and then both
 * fields, and deserialize reads code and text back in that order.
 */
package com.belvinix.schema;

public class StatusNotice extends TlObject {

    public static int magic = 0x00124f81;

    public int code;

    public String text;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(code);
        writer.writeString(text);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        code = reader.readInt();
        text = reader.readString();
    }
}
