/*
 * Builds the rooms.report call from the report object and a reason int after its magic, and reads
 * the reply with BoolResult.parse. report must be non-null before serialize is called.
 */
package com.belvinix.schema;

public class ReportRoomRequest extends TlObject implements ApiMethod {
    public static int reportMagic = 2312010;

    public InputRoomBase report;
    public int reason;        // int

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(reportMagic);
        report.serialize(stream);
        stream.writeInt(reason);
    }

    @Override
    public String methodName() {
        return "rooms.report";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return BoolResult.parse(stream, magic, exception);
    }
}
