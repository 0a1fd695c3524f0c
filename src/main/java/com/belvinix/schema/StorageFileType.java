/*
 * Abstract base whose read factory turns a constructor id into one of nine concrete records and
 * has it deserialize its own body.
 */
package com.belvinix.schema;

public abstract class StorageFileType extends TlObject {

    public static StorageFileType read(Serializer stream, int constructor, boolean exception) {
        StorageFileType result = null;
        // Ids 1111101 through 1111109 are mapped; anything else gives null, or a RuntimeException
        // naming the id in hex when exception is true.
        switch (constructor) {
            case 1111101:
                result = new Acknowledgement();
                break;
            case 1111102:
                result = new EmptyRequest2();
                break;
            case 1111103:
                result = new CancelRequest();
                break;
            case 1111104:
                result = new PingMessage2();
                break;
            case 1111105:
                result = new NullResult();
                break;
            case 1111106:
                result = new DeleteAck();
                break;
            case 1111107:
                result = new ResetRequest();
                break;
            case 1111108:
                result = new CloseMessage();
                break;
            case 1111109:
                result = new PasswordRequest();
                break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.StorageFileType", constructor));
        }
        if (result != null) {
            // deserialize runs only on a match, so on a miss the stream stays just past the id.
            result.deserialize(stream, exception);
        }
        return result;
    }
}
