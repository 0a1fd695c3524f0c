/*
 * Builds the like.getUsers call from a peer, an offset and a limit, and decodes the reply as an
 * ObjectVector of User objects.
 */
package com.belvinix.schema;

public class GetLikeUsersRequest extends TlObject implements ApiMethod {

    public static int classId = 0x414ec2;
public Update peer;
public int offset;
public int limit;
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        peer.serialize(serializer);
        serializer.writeInt(offset);
        serializer.writeInt(limit);
    }

    @Override
    public String methodName() {
return "like.getUsers";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
ObjectVector object = new ObjectVector();
// The int read after the magic is the element count. Each User carries its own constructor id, and
// a null parse stops the loop and returns the users read so far.
int count = serializer.readInt();
for (int a = 0; a < count; a++) {
        User object2 = User.parse(serializer, serializer.readInt(), instance);
        if (object2 == null) {
            return object;
        }
        object.items.add(object2);
    }
return object;
    }
}
