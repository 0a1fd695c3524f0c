/*
 * Message entity span with the same offset-and-length layout, told apart on the wire only by its
 * constructor id.
 */
package com.belvinix.schema;

public class MessageRangeShort extends MessageEntity {
  public static int CONSTRUCTOR_ID = 1977012;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(offset);
    writer.writeInt(length);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.offset = reader.readInt();
    this.length = reader.readInt();
  }
}
