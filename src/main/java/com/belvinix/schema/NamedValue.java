/*
 * Inline bot message variant with flags and text. serialize writes id, flags and text; deserialize
 * reads flags and then text after the caller has consumed the id.
 */
package com.belvinix.schema;

public class NamedValue extends InlineBotMessage {

    public static int constructorId = 1985001;

    public NamedValue() {
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        os.writeInt(this.flags);
        os.writeString(this.text);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.flags = is.readInt();
        this.text = is.readString();
    }
}
