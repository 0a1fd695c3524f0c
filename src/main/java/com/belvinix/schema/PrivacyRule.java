/*
 * Abstract base for rule variants that share a list of user ids, with a factory that maps a magic
 * number to a concrete subclass and lets that subclass read its own body.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public abstract class PrivacyRule extends TlObject {
    public ArrayList<Integer> userIds = new ArrayList<>();

    public static PrivacyRule parse(Serializer in, int magic, boolean bare) {
        PrivacyRule res = null;
        // Only five magics are known, 1657001 through 1657005. Any other leaves res null, which
        // throws when bare is true and otherwise is returned as null without reading any input.
        switch (magic) {
            case 1657001:
                res = new SyncMessage();
                break;
            case 1657002:
                res = new StatusRequest();
                break;
            case 1657003:
                res = new EmptyMarker2();
                break;
            case 1657004:
                res = new IdListBox();
                break;
            case 1657005:
                res = new IdList();
                break;
        }
        if (res == null && bare) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.PrivacyRule", magic));
        }
        if (res != null) {
            res.deserialize(in, bare);
        }
        return res;
    }
}
