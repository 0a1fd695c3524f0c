/*
 * Builds the upload.saveBigFilePart call: class id, the long fileId, the part index and the total
 * part count, then the part payload from bytes. The reply is read by BoolResult.parse.
 */
package com.belvinix.schema;

public class SaveBigFilePartRequest extends TlObject implements ApiMethod {

    public static int classId = 0x2dc6c2;
public long fileId;
public int filePart;
public int fileTotalParts;
public TlStream bytes;
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        serializer.writeLong(fileId);
        serializer.writeInt(filePart);
        serializer.writeInt(fileTotalParts);
        serializer.writeObject(bytes);
    }

    @Override
    public String methodName() {
return "upload.saveBigFilePart";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
return BoolResult.parse(serializer, magic, instance);
    }
}
