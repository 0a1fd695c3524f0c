/*
 * Base for room participants with shared fields, plus a parse that picks one of three subclasses
 * by tag and fills the chosen one.
 */
package com.belvinix.schema;

public abstract class RoomParticipant extends TlObject {
    public int userId;
    public int inviterId;
    public int date;
    public RoomParticipants permissions;
    public int rank;

    public static RoomParticipant parse(Serializer serializer, int magic, boolean strict) {
        RoomParticipant result = null;

        switch (magic) {
            case 1150001:
                result = new RangeRecord();
                break;
            case 1150002:
                result = new RoomParticipantDetailed();
                break;
            case 1150003:
                result = new ParticipantWithPermissions();
                break;
        }

        // The unknown case returns early, so deserialize runs only on a created result; strict
        // mode throws here instead of returning null.
        if (result == null) {
            if (strict) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.RoomParticipant", magic));
            }

            return null;
        }

        result.deserialize(serializer, strict);
        return result;
    }
}
