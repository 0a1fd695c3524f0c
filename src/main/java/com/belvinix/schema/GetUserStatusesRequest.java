/*
 * Builds the users.getStatuses call with a vector of user id ints, and reads the reply into an
 * ObjectVector of parsed status objects.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class GetUserStatusesRequest extends TlObject implements ApiMethod {
    public static int statusesMagic = 2110002;
    public ArrayList<Integer> userIds = new ArrayList<>();

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(statusesMagic);
        // The ids are written as vector header, count and raw ints, with no constructor per
        // element.
        stream.writeInt(ObjectVector.vectorMagic);
        int objectsCount = userIds.size();
        stream.writeInt(objectsCount);
        for (int i = 0; i < objectsCount; i++) {
            int _object = userIds.get(i);
            stream.writeInt(_object);
        }
    }

    @Override
    public String methodName() {
        return "users.getStatuses";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        // The magic argument is not checked here; the next int is taken as the element count, and
        // each element brings its own constructor.
        ObjectVector resObj = new ObjectVector();
        int _count = stream.readInt();
        for (int i = 0; i < _count; i++) {
            int constructor = stream.readInt();
            UserStatusParser _object = UserStatusParser.parse(stream, constructor, exception);
            // A null element stops parsing and returns the items read so far, for example two of
            // five.
            if (_object == null) {
                return resObj;
            } else {
                resObj.items.add(_object);
            }
        }
        return resObj;
    }
}
