package com.belvinix.schema;

public class ChannelFullInfo extends DocumentAttribute {
    public static int magic = 1999002;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        // Only bit 1024 is synced, from flagEnabled. The caller must set bits 1, 2 and 4 to match
        // name, description and data; for example, flags 5 writes name and data.
        this.flags = this.flagEnabled ? this.flags | 1024 : this.flags & -1025;
        output.writeInt(this.flags);
        output.writeInt(this.value);
        if ((this.flags & 1) != 0) {
            output.writeString(this.name);
        }

        if ((this.flags & 2) != 0) {
            output.writeString(this.description);
        }

        if ((this.flags & 4) != 0) {
            output.writeBytes(this.data);
        }

    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.flags = input.readInt();
        this.flagEnabled = (this.flags & 1024) != 0;
        this.value = input.readInt();
        if ((this.flags & 1) != 0) {
            this.name = input.readString();
        }

        if ((this.flags & 2) != 0) {
            this.description = input.readString();
        }

        if ((this.flags & 4) != 0) {
            this.data = input.readBytes();
        }

    }
}
