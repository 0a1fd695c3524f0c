/*
 * Web page record holding just a url string, written after the constructor id and read back alone.
 */
package com.belvinix.schema;

public class ResetCode extends WebPageBase {

    public static int CONSTRUCTOR_ID = 1988004;

    public ResetCode() {
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(CONSTRUCTOR_ID);
        stream.writeString(url);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        url = stream.readString();
    }
}
