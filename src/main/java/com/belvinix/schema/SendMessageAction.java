/*
 * Abstract base with a parse factory that compares the id, in a fixed order, against the static
 * ids of five subclasses, builds the first match and lets it deserialize its body.
 */
package com.belvinix.schema;

public abstract class SendMessageAction extends TlObject {

    public static SendMessageAction parse(Serializer reader, int magic, boolean strict) {
        SendMessageAction obj;

        // Each comparison reads the id from that class's own static field, and those field names
        // differ from class to class.
        if(SendMessageVariant1.CONSTRUCTOR_ID == magic) {
            obj = new SendMessageVariant1();
        } else if(UserStatusRecently.classId == magic) {
            obj = new UserStatusRecently();
        } else if(MagicOnlyRequestB.magic == magic) {
            obj = new MagicOnlyRequestB();
        } else if(SendMessageVariant4.CONSTRUCTOR_ID == magic) {
            obj = new SendMessageVariant4();
        } else if(UserStatusOffline.classId == magic) {
            obj = new UserStatusOffline();
        } else{
            // When no id matches, strict mode throws; otherwise null is returned and nothing more
            // is read.
            if (strict)
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.SendMessageAction", magic));
            return null;
        }
        obj.deserialize(reader, strict);
        return obj;
    }
}
