/*
 * Writes and reads a paged bundle. The layout is pageNumber, totalCount and pageSize, then four
 * vectors (chats, messages, users, dialogs), each framed by ObjectVector.vectorMagic and an
 * element count. deserialize reads the header ints and then the vectors in the order serialize
 * writes them, nesting each vector inside the success branch of the previous one. A wrong magic
 * throws when exception is true; otherwise it ends reading and leaves the later lists untouched.
 */
package com.belvinix.schema;

public class ChatFullBundle extends MessageBundle {

  public static int constructorId = 1020006;

  public ChatFullBundle() {
  }

  @Override
  public void serialize(Serializer os) {
        // This order must match deserialize exactly: three header ints, then the four framed
        // vectors.
        os.writeInt(constructorId);
        os.writeInt(this.pageNumber);
        os.writeInt(this.totalCount);
        os.writeInt(this.pageSize);
        os.writeInt(ObjectVector.vectorMagic);
        int count = this.chats.size();
        os.writeInt(count);

        // One loop index is reused for all four vectors.
        int a;
        for (a = 0; a < count; ++a) {
            this.chats.get(a).serialize(os);
        }

        os.writeInt(ObjectVector.vectorMagic);
        count = this.messages.size();
        os.writeInt(count);

        for (a = 0; a < count; ++a) {
            this.messages.get(a).serialize(os);
        }

        os.writeInt(ObjectVector.vectorMagic);
        count = this.users.size();
        os.writeInt(count);

        for (a = 0; a < count; ++a) {
            this.users.get(a).serialize(os);
        }

        os.writeInt(ObjectVector.vectorMagic);
        count = this.dialogs.size();
        os.writeInt(count);

        for (a = 0; a < count; ++a) {
            this.dialogs.get(a).serialize(os);
        }

    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.pageNumber = is.readInt();
        this.totalCount = is.readInt();
        this.pageSize = is.readInt();
        // The three header ints are already stored before any vector is checked, so they survive a
        // failed vector.
        int magic = is.readInt();
        int count;
        int a;
        // With exception false, a wrong first vector magic skips every remaining vector.
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }

        } else {
            count = is.readInt();

            int a1;
            for (a = 0; a < count; ++a) {
                // Each element is prefixed by its own constructor id, which selects the subtype
                // inside Message.parse.
                a1 = is.readInt();
                // The first vector is decoded with Message.parse and stored in chats.
                Message object = Message.parse(is, a1, exception);
                // A null element aborts the whole deserialize, so the later vectors are never
                // read.
                if (object == null) {
                    return;
                }

                this.chats.add(object);
            }

            magic = is.readInt();
            if (magic != ObjectVector.vectorMagic) {
                if (exception) {
                    throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                }

            } else {

                count = is.readInt();

                for (a = 0; a < count; ++a) {
                    a1 = is.readInt();
                    // The second vector is decoded with User.parse and stored in messages.
                    User object2 = User.parse(is, a1, exception);
                    if (object2 == null) {
                        return;
                    }

                    this.messages.add(object2);
                }

                magic = is.readInt();
                if (magic != ObjectVector.vectorMagic) {
                    if (exception) {
                        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                    }

                } else {

                    count = is.readInt();

                    for (a = 0; a < count; ++a) {
                        a1 = is.readInt();
                        // The third vector is decoded with Room.read and stored in users.
                        Room object3 = Room.read(is, a1, exception);
                        if (object3 == null) {
                            return;
                        }

                        this.users.add(object3);
                    }

                    magic = is.readInt();
                    if (magic != ObjectVector.vectorMagic) {
                        if (exception) {
                            throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                        }

                    } else {

                        count = is.readInt();

                        for (a = 0; a < count; ++a) {
                            a1 = is.readInt();
                            // The fourth and last vector is decoded with Album.parse and stored in
                            // dialogs.
                            Album object4 = Album.parse(is, a1, exception);
                            if (object4 == null) {
                                return;
                            }

                            this.dialogs.add(object4);
                        }

                    }
                }
            }
        }
    }
}
