/*
 * Holds a web file record: fileType, url, a storage type, chunkSize and data. parse checks the
 * constructor id, then deserialize reads the fields in the order serialize writes them. That order
 * is fileType, url, the location's own id and body via StorageFileType.read, chunkSize, and
 * finally data through the Serializer's readObject.
 */
package com.belvinix.schema;

public class UploadWebFile extends TlObject {

    public static int constructorId = 1770002;
    public String url;
    public TlStream data;
    public int fileType;
    public StorageFileType location;
    public int chunkSize;

    public UploadWebFile() {
    }

    public static UploadWebFile parse(Serializer is, int magic, boolean exception) {
        if (constructorId != magic) {
            if (exception) {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.UploadWebFile", magic));
            }

            return null;
        }

        UploadWebFile result = new UploadWebFile();
        result.deserialize(is, exception);
        return result;
    }

    @Override
    public void serialize(Serializer os) {
        os.writeInt(constructorId);
        os.writeInt(this.fileType);
        os.writeString(this.url);
        // location is written without a null check, so it must be set.
        this.location.serialize(os);
        os.writeInt(this.chunkSize);
        os.writeObject(this.data);
    }

    @Override
    public void deserialize(Serializer is, boolean exception) {
        this.fileType = is.readInt();
        this.url = is.readString();
        this.location = StorageFileType.read(is, is.readInt(), exception);
        this.chunkSize = is.readInt();
        // data comes last and is read whole by readObject, matching writeObject in serialize.
        this.data = is.readObject();
    }
}
