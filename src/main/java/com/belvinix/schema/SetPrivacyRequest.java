/*
 * API call that sends a privacy key followed by a tagged vector of rules, and parses the reply as
 * AccountPrivacyRules.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class SetPrivacyRequest extends TlObject implements ApiMethod {
    public static int constructorId = 2000016;

    public EmptyResult key;
    public ArrayList<InputPhoto2> rules = new ArrayList<>();

    @Override
    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);

        key.serialize(serializer);

        // Rules are framed by the vector tag and a count, then each rule serializes itself; key
        // must be non-null because it is written first.
        serializer.writeInt(ObjectVector.vectorMagic);
        int size = rules.size();
        serializer.writeInt(size);

        for (int i = 0; i < size; ++i) {
            rules.get(i).serialize(serializer);
        }
    }

    @Override
    public String methodName() {
        return "account.setPrivacy";
    }

    @Override
    public TlObject parseResponse(Serializer serializer, int magic, boolean strict) {
        return AccountPrivacyRules.parse(serializer, magic, strict);
    }
}
