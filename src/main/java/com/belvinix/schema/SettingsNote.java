/*
 * Update2 variant carrying sequence, timestamp and a note string, written after the constructor id
 * and read back in the same order by deserialize.
 */
package com.belvinix.schema;

public class SettingsNote extends Update2 {

  public static int constructorId = 1040011;
  public String note;

  public SettingsNote() {
  }

  @Override
  public void serialize(Serializer os) {
    os.writeInt(constructorId);
    os.writeInt(this.sequence);
    os.writeInt(this.timestamp);
    os.writeString(this.note);
  }

  @Override
  public void deserialize(Serializer is, boolean exception) {
    this.sequence = is.readInt();
    this.timestamp = is.readInt();
    this.note = is.readString();
  }
}
