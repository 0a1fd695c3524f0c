/*
 * Request that writes flags, pts, qts and limit after its magic, with the reply parsed as an
 * UpdatesDifferenceBase.
 */
package com.belvinix.schema;

public class GetRoomDifferenceRequest extends TlObject implements ApiMethod {

    public int pts;
    public int qts;
    public int flags;
    public boolean fromState;
    public int limit;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // Bit 1 of flags follows fromState and is set or cleared before each write, so other bits
        // in flags stay as they were.
        if (fromState) {
            flags |= 1;
        } else {
            flags &= ~1;
        }
        stream.writeInt(flags);
        stream.writeInt(pts);
        stream.writeInt(qts);
        stream.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "updates.getRoomDifference";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return UpdatesDifferenceBase.parse(stream, magic, exception);
    }

    public static int MAGIC = 2140001;
}
