/*
 * Notification settings update whose flags word carries enabled (value 1) and silent (value 4),
 * and whether a ttl integer follows (value 2). After that come message, title, a media object and
 * a vector of message entities.
 */
package com.belvinix.schema;

public class NotifySettingsUpdate extends Update2 {
  public static int CONSTRUCTOR_ID = 1040023;
  public boolean enabled;
  public String message;
  public String title;
  public boolean silent;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    // enabled and silent are folded into flags before writing, but value 2 is taken as held, so
    // ttl is written only if the caller set that bit.
    flags = enabled ? flags | 1 : flags & -2;
    flags = silent ? flags | 4 : flags & -5;
    writer.writeInt(flags);
    if ((flags & 2) != 0) {
      writer.writeInt(ttl);
    }
    writer.writeString(message);
    writer.writeString(title);
    media.serialize(writer);
    writer.writeInt(ObjectVector.vectorMagic);
    int count = entities.size();
    writer.writeInt(count);
    for (int i = 0; i < count; i++) {
      entities.get(i).serialize(writer);
    }
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.flags = reader.readInt();
    this.enabled = (flags & 1) != 0;
    if ((flags & 2) != 0) {
      this.ttl = reader.readInt();
    }
    this.silent = (flags & 4) != 0;
    this.message = reader.readString();
    this.title = reader.readString();
    this.media = MessageMedia.parse(reader, reader.readInt(), throwError);
    int magic = reader.readInt();
    if (magic != ObjectVector.vectorMagic) {
      if (throwError) {
        throw new RuntimeException(String.format("Wrong Vector magic, got %x", magic));
      }
      return;
    }
    int count = reader.readInt();
    for (int i = 0; i < count; i++) {
      // A null entity ends parsing, keeping the entities read so far.
      var tlObject = MessageEntity.parse(reader, reader.readInt(), throwError);
      if (tlObject == null) {
        return;
      }
      this.entities.add(tlObject);
    }
  }
}
