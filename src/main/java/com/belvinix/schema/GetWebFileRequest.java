/*
 * Builds the upload.getWebFile call: class id, the location's own encoding, then offset and limit.
 * The reply is parsed with UploadWebFile.parse, using the magic already read, and location must be
 * non-null before serialize.
 */
package com.belvinix.schema;

public class GetWebFileRequest extends TlObject implements ApiMethod {

    public static int classId = 0x238d91;
public KeyValueEntry location;
public int offset;
public int limit;
@Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(classId);
        location.serialize(serializer);
        serializer.writeInt(offset);
        serializer.writeInt(limit);
    }

    @Override
    public String methodName() {
return "upload.getWebFile";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
return UploadWebFile.parse(serializer, magic, instance);
    }
}
