/*
 * Profile variant written as version, offset, limit and mode followed by a vector of Clothes
 * items; tags and total are neither written nor read.
 */
package com.belvinix.schema;

public class UserProfileBasic extends UserProfile {
  public static int CONSTRUCTOR_ID = 1140002;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(UserProfileBasic.CONSTRUCTOR_ID);
    writer.writeInt(version);
    writer.writeInt(offset);
    writer.writeInt(limit);
    writer.writeInt(mode);
    writer.writeInt(ObjectVector.vectorMagic);
    int count = items.size();
    writer.writeInt(count);
    for (int i = 0; i < count; i++) {
      items.get(i).serialize(writer);
    }
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    // The inherited defaults (version 1, mode 2) are replaced by whatever the reader supplies.
    version = reader.readInt();
    offset = reader.readInt();
    limit = reader.readInt();
    mode = reader.readInt();
    int magic = reader.readInt();
    if (magic != ObjectVector.vectorMagic) {
      if (throwError) {
        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
      }
      return;
    }
    int count = reader.readInt();
    for (int i = 0; i < count; i++) {
      // Each item's magic is read before Clothes.fromReader; a null stops the loop, so items may
      // hold fewer than count entries.
      var tlObject = Clothes.fromReader(reader, reader.readInt(), throwError);
      if (tlObject == null) {
        return;
      }
      this.items.add(tlObject);
    }
  }
}
