/*
 * Request for "langPack.getStrings" carrying a language code and a list of keys. The keys go out
 * as a vector block, and the reply is read as a count followed by LangPackString objects gathered
 * into an ObjectVector.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class LangStringsRequest extends TlObject implements ApiMethod {

    public static int magic = 0x003d090c;

    public String langCode;

    public ArrayList<String> keys;

    /**
     * keys starts as an empty list, so a request with no keys writes the vector magic and a count
     * of 0.
     */
    public LangStringsRequest() {
        keys = new ArrayList<>();
    }

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        writer.writeString(langCode);
        writer.writeInt(ObjectVector.vectorMagic);
        int count = keys.size();
        writer.writeInt(count);
        for (int i = 0; i < count; ++i) {
            writer.writeString(keys.get(i));
        }
    }

    @Override
    public String methodName() {
        return "langPack.getStrings";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        // The magic argument is not used here; the next int read is taken as the element count.
        ObjectVector vector = new ObjectVector();
        int count = reader.readInt();
        for (int i = 0; i < count; ++i) {
            LangPackString object = LangPackString.parse(reader, reader.readInt(), strict);
            // A null element ends reading early and returns the items collected so far.
            if (object == null)
                return vector;
            vector.items.add(object);
        }
        return vector;
    }
}
