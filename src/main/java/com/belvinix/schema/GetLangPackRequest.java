/*
 * Request that sends one language code string after its magic; the reply is handed to
 * LangPackDifference with the magic the caller has already read from the stream.
 */
package com.belvinix.schema;

public class GetLangPackRequest extends TlObject implements ApiMethod {

    public String langCode;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeString(langCode);
    }

    @Override
    public String methodName() {
        return "langPack.getLangPack";
    }

    @Override
    public TlObject parseResponse(Serializer stream, int magic, boolean exception) {
        return LangPackDifference.deserialize(stream, magic, exception);
    }

    public static int MAGIC = 4000011;
}
