/*
 * Abstract base that holds userId. Its parse picks EmptyInputUser, EmptyPeer or ValueRecord by
 * comparing the magic with each class's constant, then has that instance deserialize its own body.
 */
package com.belvinix.schema;

public abstract class InputUser extends TlObject {
    public int userId;

    public static InputUser parse(Serializer input, int magic, boolean strict) {
        InputUser inputUser = null;
        if (EmptyInputUser.magic == magic) {
            inputUser = new EmptyInputUser();
        } else if (EmptyPeer.constructorId == magic) {
            inputUser = new EmptyPeer();
        } else if (ValueRecord.constructorId == magic) {
            inputUser = new ValueRecord();
        }

        // An unmatched magic gives null when not strict, and otherwise an exception that names the
        // value in hex.
        if (inputUser == null) {
            if (!strict) {
                return null;
            } else {
                throw new RuntimeException(String.format("Can't parse magic %x in DTO.InputUser", magic));
            }
        } else {
            inputUser.deserialize(input, strict);
            return inputUser;
        }
    }
}
