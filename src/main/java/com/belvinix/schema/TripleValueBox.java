/*
 * Encodes a ChatFullBase variant as its magic followed by theme, title and language strings, and
 * reads the three strings back in the same order.
 */
package com.belvinix.schema;

public class TripleValueBox extends ChatFullBase {
    public static int privacyRulesMagic = 1291009;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(privacyRulesMagic);
        stream.writeString(theme);
        stream.writeString(title);
        stream.writeString(language);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        theme = stream.readString();
        title = stream.readString();
        language = stream.readString();
    }
}
