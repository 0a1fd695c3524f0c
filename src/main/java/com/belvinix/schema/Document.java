package com.belvinix.schema;

import java.util.ArrayList;

public abstract class Document extends TlObject {
    /**
     * Picks the subclass from the type id: 1989001 gives DocumentFull and 1989002 gives
     * LongValueRecord. An unknown id throws when instance is true, and otherwise returns null
     * without reading.
     */
    public static Document parse(Serializer s, int magic, boolean instance) {
        Document dto;
        switch (magic) {
            case 1989001:
                dto = new DocumentFull();
                break;
            case 1989002:
                dto = new LongValueRecord();
                break;
            default:
                dto = null;
                break;
        }
        if (dto == null) {
            if (instance) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.Document", magic));
            }
            return null;
        }
        dto.deserialize(s, instance);
        return dto;
    }

    public long id;
    public long accessHash;
    public int date;
    public String mimeType;
    public int size;
    public PhotoSize thumb;
    public int dcId;
    public ArrayList<DocumentAttribute> attributes = new ArrayList<>();

    public String fileName;
    public String extension;
    public int fileType;
}
