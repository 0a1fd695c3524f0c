/*
 * Picks one of two concrete types by the id read before it, then lets that object read its own
 * fields. The shared fields below are filled by whichever subtype's deserialize sets them.
 */
package com.belvinix.schema;

public abstract class FileLocationBase extends TlObject {
    public static FileLocationBase parse(Serializer serializer, int magic, boolean instance) {
        FileLocationBase result = null;
        switch (magic) {
            case 1190001:
                result = new SessionInfo();
                break;
            case 1190002:
                result = new UpdateState();
                break;
        }
        // An id outside the two cases throws if instance is true; otherwise null is returned and
        // nothing is read.
        if (result == null) {
            if (instance) {
                throw new RuntimeException( String.format("Can't parse magic %x in DTO.FileLocation", Integer.valueOf( magic )));
            }
            return null;
        }
        result.deserialize(serializer, instance);
        return result;
    }

    public long volumeId;
    public int dcId;
    public int localId;
    public long secret;
}
