/*
 * An API call that sends a flags int followed by a vector of InputPhoto2 objects, and decodes the
 * reply with AlbumPrivacyRules.parse.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SetPrivacyRequest2 extends TlObject implements ApiMethod {
    public static int constructorId = 4100009;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(privacyFlags);
        // Each rule writes its own id after the vector magic and count; for example, two rules
        // write the magic, 2, then each rule's id and fields.
        serializer.writeInt( ObjectVector.vectorMagic );
        int count =  rules.size();
        serializer.writeInt(count);
        for (int i = 0; i < count; i++) {
            rules.get(i).serialize(serializer);
        }
    }

    @Override
    public String methodName() {
        return "albums.setPrivacy";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean instance) {
        return AlbumPrivacyRules.parse(serializer, magic, instance);
    }

    public int privacyFlags;
    public ArrayList<InputPhoto2> rules = new ArrayList<>();
}
