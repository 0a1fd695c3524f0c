/*
 * Declares the fields shared by language pack entries, including a value for each plural form. Its
 * factory maps a magic number to one of three subclasses and lets that subclass read its body.
 */
package com.belvinix.schema;

public abstract class LangPackString extends TlObject {

    public String key;
    public String value;

    public int flags;
    public String zeroValue;
    public String oneValue;
    public String twoValue;
    public String fewValue;
    public String manyValue;
    public String otherValue;


    public static LangPackString parse(Serializer stream, int magic, boolean exception) {
        LangPackString image = null;
        switch (magic) {
            case 77800001:
                image = new StringPairRecord();
                break;
            case 77800002:
                image = new UserInfo();
                break;
            case 77800003:
                image = new ChatTitle();
                break;
        }
        // Unknown magic throws only when exception is true; otherwise image stays null, nothing is
        // read and null is returned.
        if (image == null && exception) {
            throw new RuntimeException(String.format(
                    "Can't parse magic %x in DTO.LangPackString", magic));
        }
        if (image != null) {
            image.deserialize(stream, exception);
        }
        return image;
    }
}
