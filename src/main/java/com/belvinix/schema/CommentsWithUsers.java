/*
 * Reads and writes the comments-with-users variant: a flags int, then two typed vectors, the
 * Comment list followed by the User list. Each vector is the vector magic, a count and that many
 * objects, and each object carries its own constructor id. serialize and deserialize must keep
 * this same field order.
 */
package com.belvinix.schema;

public class CommentsWithUsers extends Comments {
   public static int classId = 0x8de821;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeInt(flags);
        stream.writeInt(ObjectVector.vectorMagic);
        int count = comments.size();
        stream.writeInt(count);
        for (int a = 0; a < count; a++) {
            Comment object = comments.get(a);
            object.serialize(stream);
        }
        stream.writeInt(ObjectVector.vectorMagic);
        int count2 = users.size();
        stream.writeInt(count2);
        for (int a = 0; a < count2; a++) {
            User object = users.get(a);
            object.serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        // Elements are appended without clearing, so the lists start empty only on a freshly built
        // object, such as the one parse creates.
        flags = stream.readInt();
        int magic = stream.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (instance) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }
            return;
        }
        int count = stream.readInt();
        for (int a = 0; a < count; a++) {
            // Each element's constructor id is read here and handed to Comment.parse. A null
            // result stops reading, which keeps the comments gathered so far and leaves the user
            // vector unread.
            Comment object = Comment.parse(stream, stream.readInt(), instance);
            if (object == null) {
                return;
            }
            this.comments.add(object);
        }
        // Reached only when every comment parsed; an early return above skips the user vector
        // entirely.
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
    }
}
