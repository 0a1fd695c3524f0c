/*
 * Writes 1291001, then flags, then the notifySettings object with its own type number, then
 * wallpaper, then chatId when it is marked present. Reading follows the same order.
 */
package com.belvinix.schema;

/**
 * Flag 4 in {@link #flags} mirrors {@link #pinned}; flag 8 marks {@link #chatId} as present.
 */
public class FlaggedObjectMessage extends ChatFullBase {

    public static int CONSTRUCTOR_ID = 1291001;

    public boolean pinned;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        flags = pinned ? flags | 4 : flags & ~4;
        stream.writeInt(flags);
        // notifySettings must be set before writing, since calling serialize on null throws. On
        // reading it is rebuilt through InputFile.parse from its own type number.
        notifySettings.serialize(stream);
        stream.writeString(wallpaper);
        if ((flags & 8) != 0) stream.writeInt(chatId);
    }

    @Override
    public void deserialize(Serializer stream, boolean strict) {
        flags = stream.readInt();
        pinned = (flags & 4) != 0;
        notifySettings = InputFile.parse(stream, stream.readInt(), strict);
        wallpaper = stream.readString();
        if ((flags & 8) != 0) chatId = stream.readInt();
    }
}
