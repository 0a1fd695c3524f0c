/*
 * Field-less top peer category whose serialized form is just its constructor id.
 */
package com.belvinix.schema;

public class EmptyResultSimple extends TopPeerCategory {
  public static int CONSTRUCTOR_ID = 1820002;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
  }
}
