/*
 * Room participant list with a flags word and a vector of participants whose concrete types
 * RoomParticipant.parse picks per element. The static deserialize checks the magic against
 * CONSTRUCTOR_ID before the instance reads flags and the vector.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class RoomParticipants2 extends TlObject {
  public static int CONSTRUCTOR_ID = 1160001;

  public int flags;

  public static RoomParticipants2 deserialize(Serializer reader, int magic, boolean throwError) {
    var instance = magic != CONSTRUCTOR_ID ? null : new RoomParticipants2();
    // Unknown magic throws when throwError is set, otherwise returns null before any body is read.
    if (instance == null) {
      if (throwError) {
        throw new RuntimeException(String.format("Can't parse magic %x in DTO.RoomParticipants", magic));
      }
      return null;
    }
    instance.deserialize(reader, throwError);
    return instance;
  }

  public ArrayList<RoomParticipant> participants = new ArrayList<>();

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(flags);
    writer.writeInt(ObjectVector.vectorMagic);
    int count = participants.size();
    writer.writeInt(count);
    for (int i = 0; i < count; i++) {
      participants.get(i).serialize(writer);
    }
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.flags = reader.readInt();
    int magic = reader.readInt();
    if (magic != ObjectVector.vectorMagic) {
      if (throwError) {
        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
      }
      return;
    }
    int count = reader.readInt();
    for (int i = 0; i < count; i++) {
      // Each participant's own magic is read first; a null result ends the loop, so fewer than
      // count entries may be kept and later input stays unread.
      var tlObject = RoomParticipant.parse(reader, reader.readInt(), throwError);
      if (tlObject == null) {
        return;
      }
      this.participants.add(tlObject);
    }
  }
}
