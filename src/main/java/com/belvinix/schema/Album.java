/*
 * Abstract holder of shared album fields, with a factory that maps a magic already read from the
 * stream to one of three concrete subclasses and then lets that instance read its own body.
 */
package com.belvinix.schema;

public abstract class Album extends TlObject {
    public int flags;
    public int photoCount;
    public int videoCount;
    public Photo cover;
    public int ownerId;
    public String title;
    public int createdDate;
    public boolean allowComments;
    public boolean isReadOnly;
    public boolean isPrivate;
    public boolean allowShare;
    public boolean isLocked;

    public static Album parse(Serializer input, int magic, boolean strict) {
        Album album = null;
        if (ChatSettingsFull.CONSTRUCTOR_ID == magic) {
            album = new ChatSettingsFull();
        } else if (ChatSettingsShort.CONSTRUCTOR_ID == magic) {
            album = new ChatSettingsShort();
        } else if (MessageFlags.MAGIC == magic) {
            album = new MessageFlags();
        }

        // An unmatched magic makes the method return null when strict is false, and nothing more
        // is read from input. When strict is true it throws, with the magic shown in hex.
        if (album == null) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Album", magic));
            }
        } else {
            album.deserialize(input, strict);
            return album;
        }
    }
}
