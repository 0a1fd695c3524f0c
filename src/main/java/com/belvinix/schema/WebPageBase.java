/*
 * Chooses among four concrete web page types by constructor id and lets the chosen one read its
 * body. The shared fields below are filled by whichever subtype uses them.
 */
package com.belvinix.schema;

public abstract class WebPageBase extends TlObject {
    public static WebPageBase parse(Serializer serializer, int magic, boolean instance) {
        WebPageBase object = null;
        // The case values must match each subtype's own constructorId; 1988001 matches
        // WebPageDetails, so a page written by that class parses back to the same type.
        switch (magic) {
            case 1988001:
                object = new WebPageDetails();
                break;
            case 1988002:
                object = new Timestamp();
                break;
            case 1988003:
                object = new LongIntMessage();
                break;
            case 1988004:
                object = new ResetCode();
                break;
        }
        if (object == null) {
            if (instance) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.WebPage", Integer.valueOf(magic)));
            }
            return null;
        }
        object.deserialize(serializer, instance);
        return object;
    }

    public int flags;
    public String url;
    public int hash;
    public String siteName;
    public String title;
    public String description;
    public Photo photo;
    public int duration;
    public String displayUrl;
    public long id;
    public String embedUrl;
    public Document document;
}
