package com.belvinix.schema;

public class ChannelFullInfo extends DocumentAttribute {
    public static int magic = 1999002;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        // Only bit 1024 is synced, from voice. The caller must set bits 1, 2 and 4 to match
        // title, performer and waveform; for example, flags 5 writes title and waveform.
        this.flags = this.voice ? this.flags | 1024 : this.flags & -1025;
        output.writeInt(this.flags);
        output.writeInt(this.duration);
        if ((this.flags & 1) != 0) {
            output.writeString(this.title);
        }

        if ((this.flags & 2) != 0) {
            output.writeString(this.performer);
        }

        if ((this.flags & 4) != 0) {
            output.writeBytes(this.waveform);
        }

    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.flags = input.readInt();
        this.voice = (this.flags & 1024) != 0;
        this.duration = input.readInt();
        if ((this.flags & 1) != 0) {
            this.title = input.readString();
        }

        if ((this.flags & 2) != 0) {
            this.performer = input.readString();
        }

        if ((this.flags & 4) != 0) {
            this.waveform = input.readBytes();
        }

    }
}
