/*
 * Variant of MessageBundle that writes a page number, a page size and four vectors under its own
 * snapshotMagic. In order, the vectors hold Message objects in chats, User objects in messages,
 * Room objects in users and Album objects in dialogs. deserialize reads them back in that same
 * order. Each element goes through its type's factory, which takes the element's leading magic.
 */
package com.belvinix.schema;

public class ChatSnapshot extends MessageBundle {
    public static int snapshotMagic = 1020005;

    @Override
    public void serialize(Serializer output) {
        output.writeInt(snapshotMagic);
        output.writeInt(this.pageNumber);
        output.writeInt(this.pageSize);
        // Each vector is framed as vector magic, then the element count, then the elements, and
        // each element writes its own leading magic.
        output.writeInt(ObjectVector.vectorMagic);
        int count = this.chats.size();
        output.writeInt(count);

        int i;
        for(i = 0; i < count; ++i) {
            Message message = this.chats.get(i);
            message.serialize(output);
        }

        output.writeInt(ObjectVector.vectorMagic);
        count = this.messages.size();
        output.writeInt(count);

        for(i = 0; i < count; ++i) {
            User user = this.messages.get(i);
            user.serialize(output);
        }

        output.writeInt(ObjectVector.vectorMagic);
        count = this.users.size();
        output.writeInt(count);

        for(i = 0; i < count; ++i) {
            Room room = this.users.get(i);
            room.serialize(output);
        }

        output.writeInt(ObjectVector.vectorMagic);
        count = this.dialogs.size();
        output.writeInt(count);

        for(i = 0; i < count; ++i) {
            Album album = this.dialogs.get(i);
            album.serialize(output);
        }

    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        this.pageNumber = input.readInt();
        this.pageSize = input.readInt();
        // The first vector magic is checked before any list is touched. On a mismatch, non-strict
        // mode returns with only pageNumber and pageSize set, while strict mode throws in the
        // final else.
        int magic = input.readInt();
        if (magic == ObjectVector.vectorMagic) {
            int count = input.readInt();

            int i;
            for(i = 0; i < count; ++i) {
                magic = input.readInt();
                Message message = Message.parse(input, magic, strict);
                // A null element only comes from non-strict parsing. The method returns at once,
                // so later vectors stay unread and their lists unchanged.
                if (message == null) {
                    return;
                }

                // Elements are appended without clearing, so entries already in a list stay ahead
                // of the new ones.
                this.chats.add(message);
            }

            magic = input.readInt();
            // A mismatch between vectors: non-strict mode returns and keeps the lists filled so
            // far, and strict mode throws.
            if (magic != ObjectVector.vectorMagic) {
                if (!strict) {
                    return;
                } else {
                    throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                }
            } else {
                count = input.readInt();

                for(i = 0; i < count; ++i) {
                    magic = input.readInt();
                    User user = User.parse(input, magic, strict);
                    if (user == null) {
                        return;
                    }

                    this.messages.add(user);
                }

                magic = input.readInt();
                if (magic != ObjectVector.vectorMagic) {
                    if (!strict) {
                        return;
                    } else {
                        throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                    }
                } else {
                    count = input.readInt();

                    for(i = 0; i < count; ++i) {
                        magic = input.readInt();
                        // Room elements are built by Room.read rather than a parse method, and the
                        // result is checked for null like the others.
                        Room room = Room.read(input, magic, strict);
                        if (room == null) {
                            return;
                        }

                        this.users.add(room);
                    }

                    magic = input.readInt();
                    if (magic != ObjectVector.vectorMagic) {
                        if (!strict) {
                            return;
                        } else {
                            throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
                        }
                    } else {
                        count = input.readInt();

                        for(i = 0; i < count; ++i) {
                            magic = input.readInt();
                            // Album.parse maps the magic to one of its three subclasses. An
                            // unknown magic ends reading here in non-strict mode.
                            Album album = Album.parse(input, magic, strict);
                            if (album == null) {
                                return;
                            }

                            this.dialogs.add(album);
                        }

                    }
                }
            }
        } else if (strict) {
            throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
        }
    }
}
