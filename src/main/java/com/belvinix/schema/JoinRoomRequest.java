/*
 * Join request whose body is flags, an optional chatId, then randomId; the reply goes through
 * AlbumCoverParser.parse.
 */
package com.belvinix.schema;

public class JoinRoomRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2500010;

    public int flags;
    public boolean hasChatId;
    public int chatId;
    public long randomId;
    public boolean silent;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        // Bits 1 and 2 are rebuilt on each write: silent true, hasChatId false and flags 0 give 1,
        // and chatId is left out.
        flags = silent ? (flags | 1) : (flags & ~1);
        flags = hasChatId ? (flags | 2) : (flags & ~2);
        stream.writeInt(flags);
        if (hasChatId) {
            stream.writeInt(chatId);
        }
        stream.writeLong(randomId);
    }

    @Override
    public String methodName() {
        return "messages.join";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int constructor, boolean exception) {
        return AlbumCoverParser.parse(stream, constructor, exception);
    }
}
