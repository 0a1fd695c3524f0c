/*
 * Writes and reads a full room record. The layout is flags, id, title and version, then owner,
 * notification settings and report settings as nested objects, then an optional members vector.
 * Bit 1 of flags mirrors enabled and bit 2 marks that members follows; serialize derives both bits
 * before writing, so the reader finds exactly what was written. parse checks the leading magic and
 * then deserialize reads the fields in the serialize order.
 */
package com.belvinix.schema;

import com.belvinix.protocol.dto.TagCategoryTags;

import java.util.ArrayList;

public class RoomFull extends TlObject {

    public static int constructorId = 1110001;
    public int flags;
    public String title;
    public boolean enabled;
    public int version;
    public int id;
    public RoomParticipants2 owner;
    public ArrayList<TagCategoryTags> members;
    public PeerNotifySettings notifySettings;
    public PeerReportSettings peerSettings;

    public RoomFull() {
    }

    public static RoomFull parse(Serializer is, int magic, boolean exception) {
        // A mismatched magic yields null, which throws only when exception is true.
        RoomFull ret = magic != constructorId ? null : new RoomFull();

        if (ret != null) {
            ret.deserialize(is, exception);
        } else if (exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.RoomFull", magic));
        }

        return ret;
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        this.flags = this.enabled ? this.flags | 1 : this.flags & -2;
        // Bit 2 is set only for a non-null, non-empty list, so an empty members list is written as
        // absent.
        this.flags = this.members != null && !this.members.isEmpty() ? this.flags | 2 : this.flags & -3;
        os.writeInt(this.flags);
        os.writeInt(this.id);
        os.writeString(this.title);
        os.writeInt(this.version);
        // owner, notifySettings and peerSettings are written unconditionally, so all three must be
        // non-null.
        this.owner.serialize(os);
        this.notifySettings.serialize(os);
        this.peerSettings.serialize(os);
        if (this.members != null && !this.members.isEmpty()) {
            os.writeInt(ObjectVector.vectorMagic);
            int count = this.members.size();
            os.writeInt(count);

            for (int a = 0; a < count; ++a) {
                this.members.get(a).serialize(os);
            }
        }

    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.flags = is.readInt();
        this.enabled = (this.flags & 1) != 0;
        this.id = is.readInt();
        this.title = is.readString();
        this.version = is.readInt();
        // Each nested object is preceded by its constructor id, read here and handed to the
        // matching parser.
        this.owner = RoomParticipants2.deserialize(is, is.readInt(), exception);
        this.notifySettings = PeerNotifySettings.parse(is, is.readInt(), exception);
        this.peerSettings = PeerReportSettings.deserialize(is, is.readInt(), exception);
        if ((this.flags & 2) != 0) {
            int magic = is.readInt();
            if (magic != ObjectVector.vectorMagic && exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }

            int count = is.readInt();

            for (int a = 0; a < count; ++a) {
                TagCategoryTags object = TagCategoryTags.parse(is, is.readInt(), exception);
                // A null element stops reading and keeps the members added so far.
                if (object == null) {
                    return;
                }

                // The list is created on the first element, so an absent or zero-length vector
                // leaves members null on a fresh RoomFull.
                if (this.members == null) {
                    this.members = new ArrayList<>();
                }

                this.members.add(object);
            }
        }

    }
}
