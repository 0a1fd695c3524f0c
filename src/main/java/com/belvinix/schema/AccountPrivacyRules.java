/*
 * Reads and writes a list of privacy rules. parse checks the leading constructor id, and
 * deserialize then reads a vector magic, a count and that many rules, each preceded by its own id.
 * serialize writes the same layout back, starting with this class's id.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class AccountPrivacyRules extends TlObject {
    public static int constructorId = 1000004;

    public static AccountPrivacyRules parse(Serializer serializer, int magic, boolean instance) {
        // A mismatched id throws only when instance is true; otherwise the caller gets null and
        // nothing further is read.
        if (constructorId != magic) {
            if (instance) {
                throw new RuntimeException( String.format("Can't parse magic %x in DTO.AccountPrivacyRules", Integer.valueOf( magic )));
            }
            return null;
        }
        AccountPrivacyRules accountPrivacyRules = new AccountPrivacyRules();
        accountPrivacyRules.deserialize(serializer, instance);
        return accountPrivacyRules;
    }

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt( ObjectVector.vectorMagic);
        int count =  rules.size();
        serializer.writeInt(count);
        for (int i = 0; i < count; i++) {
            rules.get(i).serialize(serializer);
        }
    }

    public void deserialize(Serializer serializer, boolean instance) {
        int magic = serializer.readInt();
        if (magic != ObjectVector.vectorMagic) {
             if (instance) {
                throw new RuntimeException( String.format("Wrong Vector magic, got %x", Integer.valueOf( magic )));
            }
            return;
        }
        int count = serializer.readInt();
        for (int i = 0; i < count; i++) {
            int x1 = serializer.readInt();
            PrivacyRule x = PrivacyRule.parse(serializer, x1, instance);
            // A null rule stops the loop, keeping the rules already added and leaving the
            // remaining entries unread.
            if (x == null) {
                return;
            }
           rules.add(x);
        }
    }

    public ArrayList<PrivacyRule> rules = new ArrayList<>();
}
