/*
 * Base for inline bot results that holds the fields its subclasses fill, with a parse that picks
 * one of two subclasses by tag.
 */
package com.belvinix.schema;

public abstract class InlineBotResult extends TlObject {
    public int flags;
    public String id;
    public String type;
    public String title;
    public String description;
    public String url;
    public String thumbUrl;
    public String contentUrl;
    public String contentType;
    public int width;
    public int height;
    public int duration;
    public InlineBotMessage message;
    public Photo photo;
    public Document document;
    public long queryId;

    public static InlineBotResult parse(Serializer serializer, int magic, boolean strict) {
        InlineBotResult result = null;

        switch (magic) {
            case 88800001:
                result = new ExtendedSettings();
                break;
            case 88800002:
                result = new ExtendedSettingsV2();
                break;
        }

        // An unknown tag throws only in strict mode; otherwise parse returns null without reading
        // past the tag, so the caller must handle a missing result.
        if (result == null && strict) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.InlineBotResult", magic));
        }

        if (result != null) {
            result.deserialize(serializer, strict);
        }

        return result;
    }
}
