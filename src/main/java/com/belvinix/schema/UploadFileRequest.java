/*
 * Request for "upload.getFile" naming a file location plus an offset and a limit; serialize writes
 * the magic id, the location's own serialized form, then offset and limit, and UploadFile.parse
 * reads the reply.
 */
package com.belvinix.schema;

public class UploadFileRequest extends TlObject implements ApiMethod {

    public static int magic = 0x0023b4a1;

    public FileLocationBase location;

    public int offset;

    public int limit;

    @Override
    public void serialize(Serializer writer) {
        writer.writeInt(magic);
        // location must be non-null, because its own serialize is called to write its id and body.
        location.serialize(writer);
        writer.writeInt(offset);
        writer.writeInt(limit);
    }

    @Override
    public String methodName() {
        return "upload.getFile";
    }

    @Override
    public TlObject parseResponse(Serializer reader, int magic, boolean strict) {
        return UploadFile.parse(reader, magic, strict);
    }
}
