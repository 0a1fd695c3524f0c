package com.belvinix.schema;

public class MediaRequest extends Update2 {
    public static int magic = 1040005;
    public RoomParticipants2 media;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(this.offset);
        output.writeInt(this.limit);
        this.media.serialize(output);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.offset = input.readInt();
        this.limit = input.readInt();
        // media is preceded by its own constructor magic, which is read here and passed to
        // RoomParticipants2.deserialize.
        int magic = input.readInt();
        this.media = RoomParticipants2.deserialize(input, magic, strict);
    }
}
