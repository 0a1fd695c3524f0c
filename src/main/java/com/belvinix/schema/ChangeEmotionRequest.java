/*
 * An API call that writes 2000006 and then emotionId, names itself account.changeEmotion, and
 * passes the reply's stream and type number to BoolResult.parse.
 */
package com.belvinix.schema;

public class ChangeEmotionRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2000006;

    public int emotionId;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeInt(emotionId);
    }

    @Override
    public String methodName() {
        return "account.changeEmotion";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean strict) {
        return BoolResult.parse(stream, magic, strict);
    }
}
