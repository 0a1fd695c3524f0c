/*
 * Holds a file description and converts it to and from the stream. The record is the magic, scalar
 * header fields, a vector of DocumentAttribute entries and a trailing totalCount, in a fixed
 * order. deserialize expects the magic to be consumed already and reads the fields back in the
 * same order.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class FileInfo extends TlObject {
    public static int fileMagic = 1677701;

    public String title;          // string
    public long timestamp;        // long
    public int flags;             // int
    public String mimeType;       // string
    public ArrayList<DocumentAttribute> entries = new ArrayList<>();    // Vector<DocumentAttribute>
    public int totalCount;        // int

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(fileMagic);
        stream.writeString(title);
        stream.writeLong(timestamp);
        stream.writeInt(flags);
        stream.writeString(mimeType);
        stream.writeInt(ObjectVector.vectorMagic);
        int objectsCount = entries.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            // Each attribute writes its own constructor first, and the read side passes that
            // constructor to DocumentAttribute.read.
            DocumentAttribute _object = entries.get(i);
            _object.serialize(stream);
        }
        stream.writeInt(totalCount);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        title = stream.readString();
        timestamp = stream.readLong();
        flags = stream.readInt();
        mimeType = stream.readString();
        int constructor = stream.readInt();
        if (constructor != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong Vector magic, got %x", constructor));
            } else {
                return;
            }
        }
        int _count = stream.readInt();
        for (int i = 0; i < _count; i++) {
            // The constructor int is read inline as the argument, so it is consumed before the
            // attribute body.
            DocumentAttribute _object = DocumentAttribute.read(stream, stream.readInt(), exception);
            // A null attribute returns early, so totalCount keeps its previous value and the
            // stream stops in the middle of the record.
            if (_object == null) {
                return;
            } else {
                entries.add(_object);
            }
        }
        // totalCount follows the vector, so it is reached only after every entry has been parsed.
        totalCount = stream.readInt();
    }
}
