/*
 * The body is four fields in a fixed order: int dcId, long volumeId, int localId and long secret.
 * serialize and deserialize must keep this order identical to stay aligned with the stream.
 */
package com.belvinix.schema;

public class SessionInfo extends FileLocationBase {
    public static int MAGIC = 1190001;

    @Override
    public void serialize(Serializer out) {
        out.writeInt(MAGIC);
        out.writeInt(dcId);
        out.writeLong(volumeId);
        out.writeInt(localId);
        out.writeLong(secret);
    }

    @Override
    public void deserialize(Serializer in, boolean bare) {
        dcId = in.readInt();
        volumeId = in.readLong();
        localId = in.readInt();
        secret = in.readLong();
    }
}
