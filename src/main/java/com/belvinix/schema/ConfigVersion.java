/*
 * Document attribute whose serialized body is just the flags integer after the constructor id,
 * read back unchanged.
 */
package com.belvinix.schema;

public class ConfigVersion extends DocumentAttribute {
  public static int CONSTRUCTOR_ID = 1999010;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(flags);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.flags = reader.readInt();
  }
}
