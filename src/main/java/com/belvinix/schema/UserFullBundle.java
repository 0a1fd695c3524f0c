/*
 * Writes and reads four vectors (chats, messages, users, dialogs), each framed by
 * ObjectVector.vectorMagic and an element count, with no header ints before them. deserialize
 * reads them in the serialize order and nests each vector inside the success branch of the
 * previous one. As a result, a wrong magic with exception false stops all further reading.
 */
package com.belvinix.schema;

public class UserFullBundle extends MessageBundle {

  public static int constructorId = 1020004;

  public UserFullBundle() {
  }

  @Override
  public void serialize(Serializer os) {
        // The constructor id is followed directly by the first vector header, and the order must
        // match deserialize.
        os.writeInt(constructorId);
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
        int magic = is.readInt();
        int count;
        int a;
        int a1;
        // With exception false, a wrong first vector magic leaves all four lists untouched.
        if (magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            }

        } else {
            count = is.readInt();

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
