/*
 * Comment record with a flags word: bit 0 marks that replyId is present, and bits 1 and 2 mirror
 * out and pinned. parse builds it from the one matching id, and deserialize reads the fields in
 * the order serialize writes them.
 */
package com.belvinix.schema;

public class Comment extends TlObject {

    public static int magic = 0x008adae1;

    public int flags;

    public int fromId;

    public int toId;

    public int replyId;

    public int date;

    public String text;

    public int ttl;

    public boolean out;

    public boolean pinned;

    public User media;

    public static Comment parse(Serializer reader, int magic, boolean strict) {
        Comment obj = null;
        switch (magic) {
            case 0x008adae1:
                obj = new Comment();
                break;

        }
        // On an unknown id, strict mode throws; otherwise null is returned and nothing past the id
        // is read.
        if (obj == null && strict)
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Comment", magic));
        if(obj != null)
            obj.deserialize(reader, strict);
        return obj;
    }

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        // out and pinned are folded into flags before it is written, so the written bits always
        // match the booleans; for example, out true and pinned false with flags 0x1 writes 0x3.
        if(out)
            flags |= (1 << 1);
        else
            flags &= ~(1 << 1);
        if(pinned)
            flags |= (1 << 2);
        else
            flags &= ~(1 << 2);
        writer.writeInt(flags);
        writer.writeInt(fromId);
        writer.writeInt(toId);
        // serialize leaves bit 0 untouched, so replyId is written only if flags already has that
        // bit set.
        if ((flags & 0x1) != 0)
            writer.writeInt(replyId);
        writer.writeInt(date);
        writer.writeString(text);
        writer.writeInt(ttl);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        flags = reader.readInt();
        // The booleans are rebuilt from the read flags, so they always agree with what was on the
        // wire.
        out = (flags & (1 << 1)) != 0;
        pinned = (flags & (1 << 2)) != 0;
        fromId = reader.readInt();
        toId = reader.readInt();
        if ((flags & 0x1) != 0)
            replyId = reader.readInt();
        date = reader.readInt();
        text = reader.readString();
        ttl = reader.readInt();
    }
}
