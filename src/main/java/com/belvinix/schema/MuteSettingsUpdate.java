/*
 * Update carrying a mute expiry integer and a muted boolean, written and read in that fixed order
 * with no flag bits.
 */
package com.belvinix.schema;

public class MuteSettingsUpdate extends Update2 {
  public static int CONSTRUCTOR_ID = 1040033;

  public boolean muted;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(muteUntil);
    writer.writeBoolean(muted);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.muteUntil = reader.readInt();
    this.muted = reader.readBoolean();
  }
}
