/*
 * Album variant whose wire form is only its constructor id and createdDate; no other inherited
 * field is written or read.
 */
package com.belvinix.schema;

public class ChatSettingsShort extends Album {
  public static int CONSTRUCTOR_ID = 1630002;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(createdDate);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.createdDate = reader.readInt();
  }
}
