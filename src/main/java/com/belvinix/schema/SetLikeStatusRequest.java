/*
 * Builds the like.setStatus call by writing the class id, the peer's own encoding and the liked
 * flag, and reads the reply through BoolResult.parse. peer must be non-null before serialize.
 */
package com.belvinix.schema;

public class SetLikeStatusRequest extends TlObject implements ApiMethod {

    public static int classId = 0x414ec1;
public Update peer;
public boolean liked;
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        peer.serialize(serializer);
        serializer.writeBoolean(liked);
    }

    @Override
    public String methodName() {
return "like.setStatus";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
return BoolResult.parse(serializer, magic, instance);
    }
}
