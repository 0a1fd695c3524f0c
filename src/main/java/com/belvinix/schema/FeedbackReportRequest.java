/*
 * Request that sends a report. Bits 1, 2, 4, 8 and 16 of flags each gate one optional field,
 * written in that order, and message is always written last; the reply is parsed as a BoolResult.
 */
package com.belvinix.schema;

public class FeedbackReportRequest extends TlObject implements ApiMethod {

    public int flags;
    public InputAlbum album;
    public InputPhoto photo;
    public InputFile file;
    public int value;
    public InputDocument document;
    public AbstractPayload message;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        // flags is written as the caller set it and is not derived from which fields are non-null,
        // so every field whose bit is on must be set.
        stream.writeInt(flags);
        if ((flags & 1) != 0) {
            album.serialize(stream);
        }
        if ((flags & 2) != 0) {
            photo.serialize(stream);
        }
        if ((flags & 4) != 0) {
            file.serialize(stream);
        }
        if ((flags & 8) != 0) {
            stream.writeInt(value);
        }
        if ((flags & 16) != 0) {
            document.serialize(stream);
        }
        message.serialize(stream);
    }

    @Override
    public String methodName() {
        return "feedback.report";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return BoolResult.parse(stream, magic, exception);
    }

    public static int MAGIC = 4200002;
}
