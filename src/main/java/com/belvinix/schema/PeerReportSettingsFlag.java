/*
 * Report settings variant whose body is just flags, with enabled mirrored into bit 0 on write and
 * derived from it on read.
 */
package com.belvinix.schema;

public class PeerReportSettingsFlag extends PeerReportSettings {
  public static int CONSTRUCTOR_ID = 1880001;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    flags = enabled ? flags | 1 : flags & -2;
    writer.writeInt(flags);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.flags = reader.readInt();
    this.enabled = (flags & 1) != 0;
  }
}
