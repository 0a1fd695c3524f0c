/*
 * One language entry with a name, a code and a plural string, carried as three strings in that
 * order after the magic.
 */
package com.belvinix.schema;

public class LangPackLanguage extends TlObject {

    public String name;
    public String code;
    public String plural;

    /**
     * Builds an entry only for the single known magic and fills it from the stream. Any other
     * magic throws when exception is true and yields null otherwise.
     */
    public static LangPackLanguage fromReader(Serializer stream, int magic, boolean exception) {
        LangPackLanguage result = null;
        switch (magic) {
            case 77700001:
                result = new LangPackLanguage();
                break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.LangPackLanguage", magic));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(MAGIC);
        stream.writeString(name);
        stream.writeString(code);
        stream.writeString(plural);
    }

    @Override
    public void deserialize(Serializer stream, boolean exception) {
        name = stream.readString();
        code = stream.readString();
        plural = stream.readString();
    }

    public static int MAGIC = 77700001;
}
