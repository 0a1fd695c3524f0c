/*
 * Feed page record holding feedId, offset, limit and a FeedAction. parse checks the constructor
 * id; deserialize then reads the three ints and passes the content to FeedAction.parse, using the
 * next int as its id.
 */
package com.belvinix.schema;

public class Feed extends TlObject {

    public static int magic = 0x001cd221;

    public int feedId;

    public int offset;

    public int limit;

    public FeedAction content;

    public static Feed parse(Serializer reader, int magic, boolean strict) {
        Feed obj = null;
        switch (magic) {
            case 0x001cd221:
                obj = new Feed();
                break;

        }
        // On an unknown id, strict mode throws; otherwise null is returned and nothing more is
        // read.
        if (obj == null) {
            if (strict)
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Feed", magic));
            return null;
        }
        obj.deserialize(reader, strict);
        return obj;
    }

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeInt(feedId);
        writer.writeInt(offset);
        writer.writeInt(limit);
        // content must be non-null; it writes its own id, which deserialize later reads and hands
        // to FeedAction.parse.
        content.serialize(writer);
    }

    @Override
    public void deserialize(Serializer reader, boolean strict) {
        feedId = reader.readInt();
        offset = reader.readInt();
        limit = reader.readInt();
        content = FeedAction.parse(reader, reader.readInt(), strict);
    }
}
