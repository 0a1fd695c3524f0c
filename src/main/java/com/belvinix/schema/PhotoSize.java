/*
 * Abstract photo-size record with type, location, dimensions, file size and raw bytes. parse
 * compares the constructor id already read against three classes' ids in turn, builds the first
 * match and has it read its own body.
 */
package com.belvinix.schema;

public abstract class PhotoSize extends TlObject {
    public String type;
    public FileLocationBase location;
    public int width;
    public int height;
    public int fileSize;
    public byte[] bytes;

    public static PhotoSize parse(Serializer stream, int constructor, boolean exception) {
        PhotoSize result = null;
        if (ContactLinkFull.CONSTRUCTOR_ID == constructor) {
            result = new ContactLinkFull();
        } else if (PhotoSizeEmpty.classId == constructor) {
           result = new PhotoSizeEmpty();
        }
          else if (MessageEntityLink.magic == constructor) {
           result = new MessageEntityLink();
        }
        // No match throws when exception is true and otherwise returns null.
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.PhotoSize", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
