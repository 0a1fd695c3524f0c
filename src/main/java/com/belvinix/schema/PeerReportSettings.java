/*
 * Abstract report settings base with flags and an enabled switch; its static deserialize chooses
 * PeerReportSettingsFlag or Marker by magic and fills the instance.
 */
package com.belvinix.schema;

public abstract class PeerReportSettings extends TlObject {
  public int flags;
  public boolean enabled;

  public static PeerReportSettings deserialize(Serializer reader, int magic, boolean throwError) {
    PeerReportSettings instance;
    if (PeerReportSettingsFlag.CONSTRUCTOR_ID == magic) {
      instance = new PeerReportSettingsFlag();
    } else if (Marker.MAGIC == magic) {
      instance = new Marker();
    } else {
      // Unknown magic throws or returns null according to throwError.
      if (throwError) {
        throw new RuntimeException(
            String.format("Can't parse magic %x in DTO.PeerReportSettings", magic));
      }
      return null;
    }
    instance.deserialize(reader, throwError);
    return instance;
  }
}
