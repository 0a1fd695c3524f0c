/*
 * Boolean result variant with no body; serializing writes only its constructor id.
 */
package com.belvinix.schema;

public class OkResult extends BoolResult {
  public static int CONSTRUCTOR_ID = 1100001;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
  }
}
