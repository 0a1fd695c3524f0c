/*
 * An update carrying a nested message plus the pts and ptsCount ints; the message, led by its own
 * magic, comes first and is read through Message.parse.
 */
package com.belvinix.schema;

public class UserSetting extends Update2 {
    public static int MAGIC = 1040017;

    public Message privacy;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        privacy.serialize(out);
        out.writeInt(pts);
        out.writeInt(ptsCount);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        privacy = Message.parse(in, in.readInt(), bare);
        pts = in.readInt();
        ptsCount = in.readInt();
    }
}
