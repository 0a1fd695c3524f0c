/*
 * Describes a room as a flags word, required fields and optional ones, and converts it to and from
 * the stream. Seven booleans are stored as flag bits, while other bits only say which optional
 * fields follow. serialize and deserialize visit fields in the same order, so any new field must
 * go at the same point in both.
 */
package com.belvinix.schema;

public class Room extends TlObject {

    public static int CONSTRUCTOR_ID = 1700001;

    public String inviteLink;
    public int id;
    public int flags;
    public boolean isPublic;
    public boolean isVerified;
    public boolean isFrozen;
    public boolean isScam;
    public int maxMembers;
    public String title;
    public String description;
    public int memberCount;
    public RoomParticipants participants;
    public RoomPhoto photo;
    public boolean isRestricted;
    public boolean isSigned;
    public User owner;
    public boolean isMegagroup;
    public RoomBannedRights bannedRights;

    public static Room read(Serializer stream, int constructor, boolean exception) {
        Room result = CONSTRUCTOR_ID == constructor ? new Room() : null;
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Room", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        // Bits 1, 2, 4, 8, 64, 128 and 1024 are rebuilt from the booleans; bits 16, 32, 256, 512
        // and 2048 pass through. Example: isPublic and isMegagroup true with flags 32 write 97,
        // and description follows the title.
        flags = isPublic ? (flags | 1) : (flags & ~1);
        flags = isVerified ? (flags | 2) : (flags & ~2);
        flags = isFrozen ? (flags | 4) : (flags & ~4);
        flags = isScam ? (flags | 8) : (flags & ~8);
        flags = isMegagroup ? (flags | 64) : (flags & ~64);
        flags = isRestricted ? (flags | 128) : (flags & ~128);
        flags = isSigned ? (flags | 1024) : (flags & ~1024);
        stream.writeInt(flags);
        stream.writeInt(id);
        // owner and photo are written on every call, so both must be set.
        owner.serialize(stream);
        stream.writeString(title);
        // The caller must keep bits 32, 16, 2048, 256 and 512 in step with description,
        // inviteLink, maxMembers, participants and bannedRights.
        if ((flags & 32) != 0) {
            stream.writeString(description);
        }
        if ((flags & 16) != 0) {
            stream.writeString(inviteLink);
        }
        stream.writeInt(memberCount);
        if ((flags & 2048) != 0) {
            stream.writeInt(maxMembers);
        }
        photo.serialize(stream);
        if ((flags & 256) != 0) {
            participants.serialize(stream);
        }
        if ((flags & 512) != 0) {
            bannedRights.serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        flags = stream.readInt();
        isPublic = (flags & 1) != 0;
        isVerified = (flags & 2) != 0;
        isFrozen = (flags & 4) != 0;
        isScam = (flags & 8) != 0;
        isMegagroup = (flags & 64) != 0;
        isRestricted = (flags & 128) != 0;
        isSigned = (flags & 1024) != 0;
        id = stream.readInt();
        // Nested objects are read with their own leading constructor id; optional fields whose bit
        // is clear keep their old values.
        owner = User.parse(stream, stream.readInt(), exception);
        title = stream.readString();
        if ((flags & 32) != 0) {
            description = stream.readString();
        }
        if ((flags & 16) != 0) {
            inviteLink = stream.readString();
        }
        memberCount = stream.readInt();
        if ((flags & 2048) != 0) {
            maxMembers = stream.readInt();
        }
        photo = RoomPhoto.fromReader(stream, stream.readInt(), exception);
        if ((flags & 256) != 0) {
            participants = RoomParticipants.parse(stream, stream.readInt(), exception);
        }
        if ((flags & 512) != 0) {
            bannedRights = RoomBannedRights.parse(stream, stream.readInt(), exception);
        }
    }
}
