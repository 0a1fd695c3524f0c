/*
 * Request for "langPack.getLanguages" with no parameters; the reply is read as an element count
 * followed by LangPackLanguage objects, each built from its own leading id, into an ObjectVector.
 */
package com.belvinix.schema;

public class LanguagesRequest extends TlObject implements ApiMethod {

    public static int magic = 0x003d090a;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
    }

    @Override
    public String methodName() {
        return "langPack.getLanguages";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        ObjectVector vector = new ObjectVector();
        int count = reader.readInt();
        for (int i = 0; i < count; ++i) {
            LangPackLanguage object = LangPackLanguage.fromReader(reader, reader.readInt(), strict);
            // A null language stops the loop and returns the partial vector, leaving any later
            // bytes unread.
            if (object == null)
                return vector;
            vector.items.add(object);
        }
        return vector;
    }
}
