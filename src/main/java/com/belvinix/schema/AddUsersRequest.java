/*
 * Writes the albums.addUsers call: its constructor id, chatId, then users as a counted vector of
 * InputPhoto items.
 */
package com.belvinix.schema;

import java.util.ArrayList;

/**
 * Adds users to an album's access list. The reply goes through AlbumCoverParser, as for the other
 * albums methods that change an album.
 */
public class AddUsersRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 4100011;

    public int chatId;
    public ArrayList<InputPhoto> users = new ArrayList<>();

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeInt(chatId);
        // Vector layout: the vector magic, the element count, then each element serialized in
        // order. An empty users list still writes the header, with count 0.
        s.writeInt(ObjectVector.vectorMagic);
        s.writeInt(users.size());
        for (int a = 0; a < users.size(); a++) {
            users.get(a).serialize(s);
        }
    }

    @Override
    public String methodName() {
        return "albums.addUsers";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return AlbumCoverParser.parse(s, constructorId, exceptionWhenUndefinedObject);
    }
}
