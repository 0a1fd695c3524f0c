package com.belvinix.schema;

public class NestedPayload extends ObjectHolder {

    public static int CONSTRUCTOR_ID = 1199003;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        value.serialize(stream);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        // value is parsed as an InputFile, prefixed by its own constructor id.
        value = InputFile.parse(stream, stream.readInt(), exception);
    }
}
