/*
 * An inline result whose optional strings and counters are each gated by one flags bit from 1 to
 * 7, followed by a required nested message. serialize and deserialize walk the bits in the same
 * ascending order, so adding a field means inserting it at the same position in both.
 */
package com.belvinix.schema;

public class ExtendedSettings extends InlineBotResult {
    public static int constructorId = 88800001;
    /**
     * fifthText to eighthText and countA to countC are read only when their flags bits are set;
     * otherwise deserialize leaves them untouched.
     */
    public String fifthText;
    public String sixthText;
    public String seventhText;
    public String eighthText;
    public int countA;
    public int countB;
    public int countC;

    public void serialize(Serializer serializer) {
        serializer.writeInt(constructorId);
        serializer.writeInt(flags);
        serializer.writeString(id);
        serializer.writeString(type);
        
        // Bit 0 is not tested anywhere here, so it adds no field; for example, flags 0x22 writes
        // title, then seventhText and eighthText.
        if ((flags & (1 << 1)) != 0) {
            serializer.writeString(title);
        }
        
        if ((flags & (1 << 2)) != 0) {
            serializer.writeString(description);
        }
        
        if ((flags & (1 << 3)) != 0) {
            serializer.writeString(fifthText);
        }
        
        if ((flags & (1 << 4)) != 0) {
            serializer.writeString(sixthText);
        }
        
        // Bit 5 gates two strings together and bit 6 two ints together, so neither pair is ever
        // sent half-filled.
        if ((flags & (1 << 5)) != 0) {
            serializer.writeString(seventhText);
            serializer.writeString(eighthText);
        }
        
        if ((flags & (1 << 6)) != 0) {
            serializer.writeInt(countA);
            serializer.writeInt(countB);
        }
        
        if ((flags & (1 << 7)) != 0) {
            serializer.writeInt(countC);
        }
        
        message.serialize(serializer);
    }

    public void deserialize(Serializer serializer, boolean instance) {
        flags = serializer.readInt();
        id = serializer.readString();
        type = serializer.readString();
        
        if ((flags & (1 << 1)) != 0) {
            title = serializer.readString();
        }
        
        if ((flags & (1 << 2)) != 0) {
            description = serializer.readString();
        }
        
        if ((flags & (1 << 3)) != 0) {
            fifthText = serializer.readString();
        }
        
        if ((flags & (1 << 4)) != 0) {
            sixthText = serializer.readString();
        }
        
        if ((flags & (1 << 5)) != 0) {
            seventhText = serializer.readString();
            eighthText = serializer.readString();
        }
        
        if ((flags & (1 << 6)) != 0) {
            countA = serializer.readInt();
            countB = serializer.readInt();
        }
        
        if ((flags & (1 << 7)) != 0) {
            countC = serializer.readInt();
        }
        
        // The message is always read last regardless of flags, and its own id picks the concrete
        // type.
        int magic = serializer.readInt();
        message = InlineBotMessage.parse(serializer, magic, instance);
    }
}
