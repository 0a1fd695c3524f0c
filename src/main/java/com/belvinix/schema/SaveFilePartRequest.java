/*
 * Request that writes fileId, part and the bytes stream after its constructor id, and expects a
 * BoolResult reply.
 */
package com.belvinix.schema;

public class SaveFilePartRequest extends TlObject implements ApiMethod {

    public static int CONSTRUCTOR_ID = 3000001;

    public long fileId;
    public int part;
    public TlStream bytes;

    @Override
    public void serialize(Serializer s) {

        s.writeInt(CONSTRUCTOR_ID);

        s.writeLong(fileId);
        s.writeInt(part);
        // The byte payload goes through s.writeObject rather than a typed write like fileId and
        // part, so bytes must be set before serialize.
        s.writeObject(bytes);

    }

    @Override
    public String methodName() {
        return "upload.saveFilePart";
    }

    @Override
    public TlObject parseResponse(Serializer s, int constructorId, boolean exceptionWhenUndefinedObject) {
        return BoolResult.parse(s, constructorId, exceptionWhenUndefinedObject);
    }

}
