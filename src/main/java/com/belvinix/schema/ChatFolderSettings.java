/*
 * Writes and reads folder settings as flags, version and name, with archived kept in bit 2 of
 * flags; serialize folds the boolean into flags first, so both agree on the wire.
 */
package com.belvinix.schema;

public class ChatFolderSettings extends InputPeerSettings {

  public static int constructorId = 1340001;
  public String name;
  public boolean archived;
  public int version;

  public ChatFolderSettings() {
  }

  @Override
  public void serialize(Serializer os) {
        os.writeInt(constructorId);
        // Sets or clears bit 2 from archived (-3 masks it off) and leaves the other flag bits
        // unchanged.
        this.flags = this.archived ? this.flags | 2 : this.flags & -3;
        os.writeInt(this.flags);
        os.writeInt(this.version);
        os.writeString(this.name);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.flags = is.readInt();
        this.archived = (this.flags & 2) != 0;
        this.version = is.readInt();
        this.name = is.readString();
    }
}
