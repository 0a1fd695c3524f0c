/*
 * Room participant variant that writes four ints and then the nested permissions object;
 * deserialize reads the four ints, then the nested tag, and hands that tag to
 * RoomParticipants.parse.
 */
package com.belvinix.schema;

public class ParticipantWithPermissions extends RoomParticipant {
    public static int constructorId = 1150003;

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        serializer.writeInt(userId);
        serializer.writeInt(inviterId);
        serializer.writeInt(date);
        serializer.writeInt(rank);

        // permissions must be non-null here; it writes its own tag, which deserialize expects.
        permissions.serialize(serializer);
    }


    @Override
    public void deserialize(Serializer serializer, boolean strict) {
        userId = serializer.readInt();
        inviterId = serializer.readInt();
        date = serializer.readInt();
        rank = serializer.readInt();

        int recordMagic = serializer.readInt();
        permissions = RoomParticipants.parse(serializer, recordMagic, strict);
    }
}
