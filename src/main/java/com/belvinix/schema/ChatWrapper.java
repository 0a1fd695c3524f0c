/*
 * Writes MAGIC and then the nested game object, and reads that object back through Peer.parse
 * using its leading magic.
 */
package com.belvinix.schema;

public class ChatWrapper extends MessageMedia {
    public static int MAGIC = 1787006;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        game.serialize(out);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        game = Peer.parse(in, in.readInt(), bare);
    }
}
