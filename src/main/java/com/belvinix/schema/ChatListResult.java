/*
 * Serializes and parses a chat list result as two length-prefixed vectors after its constructor
 * id, photos first and then users. Each element writes itself on output; on input Photo.parse and
 * User.parse pick each element's concrete type from that element's own leading magic.
 */
package com.belvinix.schema;

public class ChatListResult extends ChatListBase {
  public static int CONSTRUCTOR_ID = 1679001;

  /**
   * Two consecutive vectors, photos then users, each prefixed by vector magic and count.
   */
  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(ObjectVector.vectorMagic);
    int count = photos.size();
    writer.writeInt(count);
    for (int i = 0; i < count; i++) {
      photos.get(i).serialize(writer);
    }
    writer.writeInt(ObjectVector.vectorMagic);
    int count2 = users.size();
    writer.writeInt(count2);
    for (int i = 0; i < count2; i++) {
      users.get(i).serialize(writer);
    }
  }

  /**
   * Reading starts directly at the first vector magic, so the constructor id must already have
   * been consumed by whoever chose this class.
   */
  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    // Order matters: photos must be read completely before the users vector begins.
    int magic = reader.readInt();
    if (magic != ObjectVector.vectorMagic) {
      if (throwError) {
        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
      }
      return;
    }
    int count = reader.readInt();
    for (int i = 0; i < count; i++) {
      // The element's magic is read here and handed to Photo.parse, which then consumes only the
      // element body.
      var tlObject = Photo.parse(reader, reader.readInt(), throwError);
      // A null element stops parsing at once, leaving photos partly filled and the users vector
      // unread.
      if (tlObject == null) {
        return;
      }
      this.photos.add(tlObject);
    }
    int magic2 = reader.readInt();
    if (magic2 != ObjectVector.vectorMagic) {
      if (throwError) {
        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic2));
      }
      return;
    }
    int count2 = reader.readInt();
    for (int i = 0; i < count2; i++) {
      var tlObject2 = User.parse(reader, reader.readInt(), throwError);
      if (tlObject2 == null) {
        return;
      }
      this.users.add(tlObject2);
    }
  }
}
