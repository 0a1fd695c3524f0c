/*
 * Request carrying four ints, written in the order pts, qts, date, limit, with the reply parsed as
 * an UpdatesDifference.
 */
package com.belvinix.schema;

public class GetDifferenceRequest extends TlObject implements ApiMethod {

    public int pts;
    public int qts;
    public int date;
    public int limit;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeInt(pts);
        stream.writeInt(qts);
        stream.writeInt(date);
        stream.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "updates.getDifference";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        // The caller reads the reply's magic and passes it through, so the stream is positioned
        // just after it.
        return UpdatesDifference.parse(stream, magic, exception);
    }

    public static int MAGIC = 2120001;
}
