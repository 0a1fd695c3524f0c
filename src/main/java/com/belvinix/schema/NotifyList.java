/*
 * ContactsBase variant laid out as a vector of ContactEntry objects, a vector of User objects and
 * a trailing count int. serialize writes that order and deserialize reads it back, appending to
 * savedContacts and users.
 */
package com.belvinix.schema;

public class NotifyList extends ContactsBase {
   public static int classId = 0x12bce2;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = savedContacts.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            ContactEntry object = savedContacts.get(a);
            object.serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        int count2 = users.size();
        stream.writeInt(count2);
        for (int a = 0; a < count2; a++) {
            User object = users.get(a);
            object.serialize(stream);
        }
        // this.count is the field; the local count above holds the size of savedContacts and
        // shadows it.
        stream.writeInt(this.count);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = stream.readInt();
        for (int a = 0; a < count; a++) {
            // A null entry returns at once, so the user vector and the trailing count are never
            // read.
            ContactEntry object = ContactEntry.parse(stream, stream.readInt(), instance);
            if (object == null) {
                return;
            }
            this.savedContacts.add(object);
        }
        magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        count = stream.readInt();
        for (int a = 0; a < count; a++) {
            User object = User.parse(stream, stream.readInt(), instance);
            if (object == null) {
                return;
            }
            this.users.add(object);
        }
        // Reached only when both vectors parsed fully. The this qualifier is needed because the
        // local count, reused for the loop bounds, would otherwise take the value.
        this.count = stream.readInt();
    }
}
