/*
 * An API call named messages.getWebPagePreview that writes 2500005 and then url. Its reply is read
 * by MessageMedia.parse from the reply's type number.
 */
package com.belvinix.schema;

public class GetWebPagePreviewRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 2500005;

    public String url;


    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeString(url);
    }

    @Override
    public String methodName() {
        return "messages.getWebPagePreview";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean strict) {
        return MessageMedia.parse(stream, magic, strict);
    }
}
