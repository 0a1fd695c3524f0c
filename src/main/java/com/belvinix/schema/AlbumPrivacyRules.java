/*
 * Holds two vectors, PrivacyRule entries in allowRules and User entries in denyRules, and converts
 * them to and from the stream. parse checks the leading magic and hands off to deserialize, which
 * starts right after that magic. serialize writes the magic and then each list as vector magic,
 * count and elements, which is the layout deserialize reads back.
 */
package com.belvinix.schema;

import java.util.ArrayList;

public class AlbumPrivacyRules extends TlObject {
    public static int magic = 10000001;
    public ArrayList<PrivacyRule> allowRules = new ArrayList<>();
    public ArrayList<User> denyRules = new ArrayList<>();

    public static AlbumPrivacyRules parse(Serializer input, int magic, boolean strict) {
        if (AlbumPrivacyRules.magic != magic) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.AlbumPrivacyRules", magic));
            }
        } else {
            AlbumPrivacyRules privacyRules = new AlbumPrivacyRules();
            privacyRules.deserialize(input, strict);
            return privacyRules;
        }
    }

    @Override
    public void serialize(Serializer output) {
        output.writeInt(magic);
        output.writeInt(ObjectVector.vectorMagic);
        int count = this.allowRules.size();
        output.writeInt(count);

        int a;
        for(a = 0; a < count; ++a) {
            this.allowRules.get(a).serialize(output);
        }

        output.writeInt(ObjectVector.vectorMagic);
        count = this.denyRules.size();
        output.writeInt(count);

        for(a = 0; a < count; ++a) {
            this.denyRules.get(a).serialize(output);
        }

    }

    @Override
    public void deserialize(Serializer input, boolean strict) {
        // A wrong vector magic returns silently in non-strict mode, which leaves both lists as
        // they were. Strict mode throws.
        int magic = input.readInt();
        if (magic != ObjectVector.vectorMagic) {
            if (!strict) {
                return;
            } else {
                throw new RuntimeException(String.format("Wrong Vector magic, got %x", magic));
            }
        } else {
            int count = input.readInt();

            int a;
            for(a = 0; a < count; ++a) {
                magic = input.readInt();
                PrivacyRule object = PrivacyRule.parse(input, magic, strict);
                // A null element can only come from non-strict parsing. Reading stops here, so
                // allowRules keeps the elements before it and denyRules is not touched.
                if (object == null) {
                    return;
                }

                // Elements are appended without clearing the list first, so deserializing into an
                // instance that already has entries adds to them.
                this.allowRules.add(object);
            }

            // The second vector follows directly and gets the same magic and count checks. A
            // failure here still keeps whatever allowRules already holds.
            magic = input.readInt();
            if (magic != ObjectVector.vectorMagic) {
                if (!strict) {
                    return;
                } else {
                    throw new RuntimeException(String.format("Wrong Vector magic, got %x", magic));
                }
            } else {
                count = input.readInt();

                for(a = 0; a < count; ++a) {
                    magic = input.readInt();
                    User object = User.parse(input, magic, strict);
                    if (object == null) {
                        return;
                    }

                    this.denyRules.add(object);
                }

            }
        }
    }
}
