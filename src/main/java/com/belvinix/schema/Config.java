/*
 * Holds a settings record whose optional fields are gated by bits of a flags int. On the wire it
 * is flags, primaryText and limit, then optionalText, optionalLabel, optionalCount and ages, each
 * present only when bit 16, 32, 64 or 256 is set. serialize first rebuilds bits 1, 2, 4, 8, 64 and
 * 128 from the boolean fields and takes bits 16, 32 and 256 from flags as it stands. deserialize
 * splits the same bits back out.
 */
package com.belvinix.schema;

public class Config extends TlObject {
   public static int classId = 0x2dc6c1;
    public int flags;
    public boolean flagBit1;
    public boolean flagBit2;
    public boolean flagBit4;
    public boolean flagBit8;
    public boolean flagBit64;
    public boolean flagBit128;
    public String optionalText;
    public String optionalLabel;

    public String primaryText;
    public int optionalCount;
    /**
     * The age groups a room may pick from, comma-separated ("18-24,25+"), under bit 256. No other
     * reply names them; ConfigRepository puts them in Session's config.ages and settings.languages.
     */
    public String ages;


    public int limit;

    /**
     * Accepts only Config's own constructor id. Otherwise it throws when exception is true, and
     * returns null without reading when it is false.
     */
    public static Config parse(Serializer stream, int constructor, boolean exception) {
        if (classId == constructor) {
            Config result = new Config();
            result.deserialize(stream, exception);
            return result;
        }
        if (exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.Config", constructor));
        }
        return null;
    }
            
    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        // Each line sets or clears one bit and leaves the rest. For example, flags 272 (256 plus
        // 16) with every boolean false stays 272, so optionalText and ages are written after
        // limit.
        flags = flagBit1 ? (flags | 1) : (flags &~ 1);
        flags = flagBit2 ? (flags | 2) : (flags &~ 2);
        flags = flagBit4 ? (flags | 4) : (flags &~ 4);
        flags = flagBit8 ? (flags | 8) : (flags &~ 8);
        // flagBit64 also gates optionalCount below, so setting it true makes serialize write that
        // int.
        flags = flagBit64 ? (flags | 64) : (flags &~ 64);
        flags = flagBit128 ? (flags | 128) : (flags &~ 128);
        stream.writeInt(flags);
        stream.writeString(primaryText);
        stream.writeInt(limit); 
        // No boolean drives bits 16, 32 or 256, so callers that fill optionalText, optionalLabel
        // or ages must set those bits in flags themselves.
        if ((flags & 16) != 0) {
            stream.writeString(optionalText);
        }
        if ((flags & 32) != 0) {
            stream.writeString(optionalLabel);
        }
        if ((flags & 64) != 0) {
            stream.writeInt(optionalCount);
        }
        if ((flags & 256) != 0) {
            stream.writeString(ages);
        }
    } 

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        // The read order must match serialize. primaryText and limit are always read; each gated
        // field is read only when its bit is set and otherwise keeps its current value.
        flags = stream.readInt();
        flagBit1 = (flags & 1) != 0;
        flagBit2 = (flags & 2) != 0; 
        flagBit4 = (flags & 4) != 0;
        flagBit8 = (flags & 8) != 0;
        flagBit64 = (flags & 64) != 0;
        flagBit128 = (flags & 128) != 0;
        primaryText = stream.readString();
        limit = stream.readInt();
        if ((flags & 16) != 0) {
            optionalText = stream.readString();
        }
        if ((flags & 32) != 0) {
            optionalLabel = stream.readString();
        }
        if ((flags & 64) != 0) {
            optionalCount = stream.readInt();
        }
        if ((flags & 256) != 0) {
            ages = stream.readString();
        }
    }
}
