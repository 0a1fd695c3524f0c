/*
 * Upload record holding a StorageFileType, a part number and a TlStream. serialize writes the
 * magic, then inputFile through its own serialize, then partNumber, then fileName through
 * writeObject. deserialize reverses this, reading inputFile's leading magic itself and passing it
 * to StorageFileType.read.
 */
package com.belvinix.schema;

public class UploadFile extends TlObject {
    public static int magic = 1770001;
    public StorageFileType inputFile;
    public int partNumber;
    public TlStream fileName;

    public static UploadFile parse(Serializer input, int magic, boolean strict) {
        if (magic != UploadFile.magic) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.UploadFile", magic));
            }
        } else {
            UploadFile upload = new UploadFile();
            upload.deserialize(input, strict);
            return upload;
        }
    }

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        // inputFile must be set before serializing, and it is written ahead of partNumber.
        this.inputFile.serialize(output);
        output.writeInt(this.partNumber);
        output.writeObject(this.fileName);
    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        int magic = input.readInt();
        this.inputFile = StorageFileType.read(input, magic, strict);
        this.partNumber = input.readInt();
        // fileName is read through readObject, which pairs with the writeObject call in serialize.
        this.fileName = input.readObject();
    }
}
