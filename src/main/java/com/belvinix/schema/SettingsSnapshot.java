/*
 * Update2 variant carrying sequence, timestamp and a nested RoomPhoto payload. deserialize reads
 * the payload's constructor id and hands it to RoomPhoto.fromReader; serialize needs payload to be
 * non-null.
 */
package com.belvinix.schema;

public class SettingsSnapshot extends Update2 {

  public static int constructorId = 1040006;
  public RoomPhoto payload;

  public SettingsSnapshot() {
  }

  @Override
  public void serialize(Serializer os) {
        os.writeInt(constructorId);
        os.writeInt(this.sequence);
        os.writeInt(this.timestamp);
        this.payload.serialize(os);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.sequence = is.readInt();
        this.timestamp = is.readInt();
        this.payload = RoomPhoto.fromReader(is, is.readInt(), exception);
    }
}
