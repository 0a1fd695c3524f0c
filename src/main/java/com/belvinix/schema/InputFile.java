/*
 * Abstract reference to an uploaded file, with id, part count, name and checksum fields. parse
 * picks one of two subclasses by the constructor id already read and lets it read its own body. An
 * unknown id throws when exception is true and returns null otherwise.
 */
package com.belvinix.schema;

public abstract class InputFile extends TlObject {
    public long id;
    public int parts;
    public String name;

    public String md5Checksum;

    public static InputFile parse(com.belvinix.schema.Serializer stream, int constructor, boolean exception) {
        InputFile result = null;
        switch (constructor) {
            case 0x122c59:
               result = new InputFileSmall();
                break;
            case 0x122c5a:
               result = new InputFileBig();
                break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.InputFile", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
