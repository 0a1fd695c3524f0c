/*
 * Comment request written as flags, the replyTo update, an optional replyId and the text, in that
 * order; the reply is parsed by AlbumCoverParser.parse.
 */
package com.belvinix.schema;

public class SendCommentRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 4290001;

    public int flags;
    public String text;
    public Update replyTo;
    public int replyId;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(flags);
        replyTo.serialize(stream);
        // flags is written as given, so bit 1 must be set only when replyId is to be sent.
        if ((flags & 1) != 0) {
            stream.writeInt(replyId);
        }
        stream.writeString(text);
    }

    @Override
    public String methodName() {
        return "comments.sendComment";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int constructor, boolean exception) {
        return AlbumCoverParser.parse(stream, constructor, exception);
    }
}
