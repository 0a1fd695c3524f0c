/*
 * Document variant that writes and reads, in one fixed order, id, accessHash, date, file name,
 * size, a thumbnail, file type, dc id and an attribute vector. Nested objects are read by first
 * taking their constructor id from the stream and passing it to the matching parse method.
 */
package com.belvinix.schema;

public class DocumentFull extends Document {

    public static int CONSTRUCTOR_ID = 1989001;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeLong(id);
        s.writeLong(accessHash);
        s.writeInt(date);
        s.writeString(fileName);
        s.writeInt(size);
        // thumb must be non-null when serializing; it sits between size and fileType on the wire.
        thumb.serialize(s);
        s.writeInt(fileType);
        s.writeInt(dcId);
        s.writeInt(ObjectVector.vectorMagic);
        int nn = attributes.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) attributes.get(i).serialize(s);

    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        id = s.readLong();
        accessHash = s.readLong();
        date = s.readInt();
        fileName = s.readString();
        size = s.readInt();
        // The thumbnail's constructor id is read inline and passed to PhotoSize.parse, which picks
        // the concrete class.
        thumb = PhotoSize.parse(s, s.readInt(), exceptionWhenUndefinedObject);
        fileType = s.readInt();
        dcId = s.readInt();
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            // With the flag off, a wrong magic ends the read with attributes empty and the earlier
            // fields already filled.
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong Vector magic, got %x", magic));
            else return;
        }
        int nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            DocumentAttribute iv = DocumentAttribute.read(s, s.readInt(), exceptionWhenUndefinedObject);
            // A null attribute stops the loop, so entries after it are not read and the list keeps
            // only what was added before.
            if (iv == null) break;
            attributes.add(iv);
        }

    }

}
