/*
 * Writes and reads an album record whose four boolean settings are packed into low bits of
 * ownerId, followed by dates, counts, title, flags and a cover photo present only when the private
 * bit is set.
 */
package com.belvinix.schema;

public class ChatSettingsFull extends Album {
  public static int CONSTRUCTOR_ID = 1630001;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    // Bits 1, 0x10, 2 and 4 of ownerId carry isPrivate, isLocked, allowComments and allowShare;
    // each line sets or clears one bit, e.g. ownerId 8 with only isPrivate true is written as 9.
    ownerId = isPrivate ? ownerId | 1 : ownerId & -2;
    ownerId = isLocked ? ownerId | 0x10 : ownerId & -17;
    ownerId = allowComments ? ownerId | 2 : ownerId & -3;
    ownerId = allowShare ? ownerId | 4 : ownerId & -5;
    writer.writeInt(ownerId);
    writer.writeInt(createdDate);
    writer.writeInt(photoCount);
    writer.writeInt(videoCount);
    writer.writeString(title);
    writer.writeInt(flags);
    if (isPrivate) {
      cover.serialize(writer);
    }
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.ownerId = reader.readInt();
    isPrivate = (ownerId & 1) != 0;
    isLocked = (ownerId & 0x10) != 0;
    allowComments = (ownerId & 2) != 0;
    allowShare = (ownerId & 4) != 0;
    this.createdDate = reader.readInt();
    this.photoCount = reader.readInt();
    this.videoCount = reader.readInt();
    this.title = reader.readString();
    this.flags = reader.readInt();
    if (isPrivate) {
      cover = Photo.parse(reader, reader.readInt(), throwError);
    }
  }
}
