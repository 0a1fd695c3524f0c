/*
 * Abstract base holding update, user, room and album lists plus date, sequence and pts counters.
 * Its static factory turns a constructor id read from the stream into a concrete instance.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class AlbumCoverParser extends TlObject {

    public ArrayList<Update2> updates = new ArrayList<>();
    public ArrayList<User> users = new ArrayList<>();
    public int date;
    public int seqStart;
    public int seq;
    public ArrayList<Room> rooms = new ArrayList<>();
    public ArrayList<Album> albums = new ArrayList<>();
    public int pts;
    public int ptsCount;
    public int roomId;

    public static AlbumCoverParser parse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        // Only MixedVector's magic is recognised; the new object then reads its own body from s.
        if (MixedVector.MAGIC == constructorId) {
            final MixedVector r = new MixedVector();
            r.deserialize(s, exceptionWhenUndefinedObject);
            return r;
        }
        // Unknown ids throw when the flag is set; otherwise the caller gets null and must check
        // for it.
        if (exceptionWhenUndefinedObject) throw new RuntimeException(String.format("Can't parse magic %x in DTO.Updates", constructorId));
        else return null;
    }

}
