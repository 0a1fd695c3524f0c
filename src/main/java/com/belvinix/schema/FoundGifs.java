/*
 * Carries the result of a GIF search: a query id and a list of FoundGif entries. The wire form is
 * the constructor id, queryId, then vectorMagic, the count and each entry with its own id; read
 * checks the id before deserialize fills the fields.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class FoundGifs extends TlObject {

    public static int CONSTRUCTOR_ID = 1730001;

    public int queryId;
    public ArrayList<FoundGif> items = new ArrayList<>();

    public static FoundGifs read(Serializer stream, int constructor, boolean exception) {
        FoundGifs result = CONSTRUCTOR_ID == constructor ? new FoundGifs() : null;
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.FoundGifs", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(queryId);
        stream.writeInt(ObjectVector.vectorMagic);
        int _size = items.size();
        stream.writeInt(_size);
        for (int i = 0; i < _size; i++) {
            items.get(i).serialize(stream);
        }
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        queryId = stream.readInt();
        int _magic = stream.readInt();
        // With exception false a wrong vector marker returns quietly, leaving items empty for a
        // fresh object.
        if (_magic != ObjectVector.vectorMagic) {
            if (exception) {
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", _magic));
            }
            return;
        }
        int _size = stream.readInt();
        for (int i = 0; i < _size; i++) {
            FoundGif _value = FoundGif.parse(stream, stream.readInt(), exception);
            // A null entry stops the loop, so items can hold fewer entries than the count read.
            if (_value == null) {
                return;
            }
            items.add(_value);
        }
    }
}
