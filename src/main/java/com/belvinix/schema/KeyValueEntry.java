/*
 * Pairs a string key with a 64-bit value, written as constructor id, string and long; reading
 * expects the id to be already consumed.
 */
package com.belvinix.schema;

public class KeyValueEntry extends TlObject {
  public static int CONSTRUCTOR_ID = 1490001;

  public String key;
  public long value;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeString(key);
    writer.writeLong(value);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.key = reader.readString();
    this.value = reader.readLong();
  }
}
