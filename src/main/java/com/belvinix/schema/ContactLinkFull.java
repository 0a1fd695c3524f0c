/*
 * Photo size record written as type string, nested file location, width, height and file size,
 * read back in that order.
 */
package com.belvinix.schema;

public class ContactLinkFull extends PhotoSize {
  public static int CONSTRUCTOR_ID = 1930001;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeString(type);
    location.serialize(writer);
    writer.writeInt(width);
    writer.writeInt(height);
    writer.writeInt(fileSize);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.type = reader.readString();
    // The location's magic is read here; FileLocationBase.parse picks its concrete type.
    this.location = FileLocationBase.parse(reader, reader.readInt(), throwError);
    this.width = reader.readInt();
    this.height = reader.readInt();
    this.fileSize = reader.readInt();
  }
}
