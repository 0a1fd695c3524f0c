/*
 * Input album variant with no body; only its constructor id is written.
 */
package com.belvinix.schema;

public class InputAlbumFull extends InputAlbum {
  public static int CONSTRUCTOR_ID = 1314002;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
  }
}
