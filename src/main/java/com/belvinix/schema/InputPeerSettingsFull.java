/*
 * Peer settings record where flags2 decides which optional parts follow: value 1 a
 * ChatFolderSettings, value 2 a FlagRecord, value 4 whether muted lives in bit 0 of flags.
 */
package com.belvinix.schema;

public class InputPeerSettingsFull extends InputPeerSettings {
  public static int CONSTRUCTOR_ID = 1340002;
  public int flags2;
  public ChatFolderSettings peerSettings;
  public FlagRecord notifySettings;
  public boolean muted;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(flags2);
    // muted is folded into flags only when flags2 has value 4; otherwise flags is written exactly
    // as held.
    if ((flags2 & 4) != 0) {
      flags = muted ? flags | 1 : flags & -2;
    }
    writer.writeInt(flags);
    if ((flags2 & 1) != 0) {
      peerSettings.serialize(writer);
    }
    if ((flags2 & 2) != 0) {
      notifySettings.serialize(writer);
    }
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.flags2 = reader.readInt();
    this.flags = reader.readInt();
    if ((flags2 & 1) != 0) {
      peerSettings =
          (ChatFolderSettings) InputPeerSettings.deserialize(reader, reader.readInt(), throwError);
    }
    if ((flags2 & 2) != 0) {
      notifySettings = (FlagRecord) InputPeerSettings.deserialize(reader, reader.readInt(), throwError);
    }
    if ((flags2 & 4) != 0) {
      muted = (flags & 1) != 0;
    }
  }
}
