/*
 * Message entity covering a span of text, serialized as offset then length after its constructor
 * id and read back in that order.
 */
package com.belvinix.schema;

public class MessageRange extends MessageEntity {
  public static int CONSTRUCTOR_ID = 1977008;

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
