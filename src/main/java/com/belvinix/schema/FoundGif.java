/*
 * Abstract base whose parse maps type id 1720001 to StatusMessage and 1720002 to ProfileRequest
 * and lets the chosen subclass deserialize. An unknown id throws when instance is true and
 * otherwise returns null without reading.
 */
package com.belvinix.schema;

public abstract class FoundGif extends TlObject {
    public static FoundGif parse(Serializer s, int magic, boolean instance) {
        FoundGif dto;
        switch (magic) {
            case 1720001:
                dto = new StatusMessage();
                break;
            case 1720002:
                dto = new ProfileRequest();
                break;
            default:
                dto = null;
                break;
        }
        if (dto == null) {
            if (instance) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.FoundGif", magic));
            }
            return null;
        }
        // The instance flag is passed through, so nested parsing follows the same strictness.
        dto.deserialize(s, instance);
        return dto;
    }

    public String url;
    public String description;
    public String type;
    public String title;
    public Photo photo;
    public Document document;
    public int width;
    public int height;
}
