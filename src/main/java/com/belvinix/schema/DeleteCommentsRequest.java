/*
 * Request named comments.deleteComments that carries a message id and a vector of comment ids; the
 * reply goes to AlbumCoverParser.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class DeleteCommentsRequest extends TlObject implements ApiMethod {
    public static int CONSTRUCTOR_ID = 4292001;

    public int messageId;
    public ArrayList<Integer> commentIds = new ArrayList<>();

    @Override
    public void serialize(Serializer s) {
        s.writeInt(CONSTRUCTOR_ID);
        s.writeInt(messageId);

        // Ids are framed as the vector magic, a count, then bare ints with no per-element type id;
        // e.g. ids [5, 9] write magic, 2, 5, 9.
        s.writeInt(ObjectVector.vectorMagic);
        int commentIdsCount = commentIds.size();
        s.writeInt(commentIdsCount);
        for (int i = 0; i < commentIdsCount; i++) {
            int objectValue = commentIds.get(i);
            s.writeInt(objectValue);
        }
    }

    @Override
    public String methodName() {
        return "comments.deleteComments";
    }

    @Override
    public TlObject parseResponse(Serializer s, int magic, boolean instance) {
        return AlbumCoverParser.parse(s, magic, instance);
    }
}
