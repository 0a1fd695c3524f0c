/*
 * An API call named comments.getComments that writes 4291001, then target, postId, offset and
 * limit. Its reply is read through Comments.parse.
 */
package com.belvinix.schema;

public class GetCommentsRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 4291001;

    public Update target;
    public int postId;
    public int offset;
    public int limit;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        // target writes its own type number and fields ahead of the three ints, so it must be set
        // before serializing.
        target.serialize(stream);
        stream.writeInt(postId);
        stream.writeInt(offset);
        stream.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "comments.getComments";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean strict) {
        return Comments.parse(stream, magic, strict);
    }
}
