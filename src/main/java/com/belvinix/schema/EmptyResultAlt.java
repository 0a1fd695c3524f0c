/*
 * Top peer category with no fields; serializing writes only its constructor id.
 */
package com.belvinix.schema;

public class EmptyResultAlt extends TopPeerCategory {
  public static int CONSTRUCTOR_ID = 1820003;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
  }
}
