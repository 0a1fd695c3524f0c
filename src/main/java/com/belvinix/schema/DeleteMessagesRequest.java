/*
 * Request to delete messages by id that can both serialize itself and be read back. serialize
 * folds the revoke boolean into bit 0 of flags, then writes flags and a boxed int vector of ids;
 * deserialize reads the same layout and derives revoke from that bit. The static parse checks the
 * constructor id before creating an instance, and parseResponse delegates the reply to
 * AffectedMessages.read.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class DeleteMessagesRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2500007;

    public int flags;
    public boolean revoke;
    public ArrayList<Integer> ids = new ArrayList<>();

    public static DeleteMessagesRequest parse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        DeleteMessagesRequest r = null;
        if (constructorId == CONSTRUCTOR_ID) r = new DeleteMessagesRequest();
        if (r != null) {
            r.deserialize(s, exceptionWhenUndefinedObject);
            return r;
        }
        if (exceptionWhenUndefinedObject) throw new RuntimeException(String.format("Can't parse magic %x in RPC.MessagesDeleteMessages", constructorId));
        else return null;
    }

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        // Keeps bit 0 in step with revoke and leaves the other bits alone: flags 6 with revoke
        // true becomes 7, and flags 7 with revoke false becomes 6.
        flags = revoke ? flags |  1 : flags & ~ 1;
        s.writeInt(flags);
        // Vector layout is magic, count, then items; ids [5, 9] writes magic, 2, 5, 9.
        s.writeInt(ObjectVector.vectorMagic);
        int nn = ids.size();
        s.writeInt(nn);
        for (int i = 0; i < nn; i++) s.writeInt(ids.get(i));

    }

    @Override
    public String methodName() {
        return "messages.deleteMessages";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return AffectedMessages.read(s, constructorId, exceptionWhenUndefinedObject);
    }

    @Override
    public void deserialize(Serializer s, boolean exceptionWhenUndefinedObject) {

        flags = s.readInt();
        revoke = (flags &  1) != 0;
        int magic = s.readInt();
        if (magic != ObjectVector.vectorMagic) {
            // With the flag off, a wrong magic returns early, leaving ids empty but flags and
            // revoke already set.
            if (exceptionWhenUndefinedObject)
                throw new RuntimeException(String.format("Wrong DTO.Vector magic, got %x", magic));
            else return;
        }
        int nn = s.readInt();
        for (int i = 0; i < nn; i++) {
            // Ids are appended, so deserializing into a used instance keeps its earlier entries.
            ids.add(s.readInt());
        }

    }

}
