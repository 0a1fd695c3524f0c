/*
 * Room participant variant writing user id, inviter id and rank as three integers after its
 * constructor id, and reading them in that order.
 */
package com.belvinix.schema;

public class RoomParticipantDetailed extends RoomParticipant {
  public static int CONSTRUCTOR_ID = 1150002;

  @Override
  public void serialize(Serializer writer) {
    writer.writeInt(CONSTRUCTOR_ID);
    writer.writeInt(userId);
    writer.writeInt(inviterId);
    writer.writeInt(rank);
  }

  @Override
  public void deserialize(Serializer reader, boolean throwError) {
    this.userId = reader.readInt();
    this.inviterId = reader.readInt();
    this.rank = reader.readInt();
  }
}
