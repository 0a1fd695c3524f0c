/*
 * Shared base for document attribute records: it declares the union of fields the subclasses use
 * and a read factory that maps a constructor id to a subclass, which then deserializes itself.
 */
package com.belvinix.schema;

public abstract class DocumentAttribute extends TlObject {

    public String fileName;
    public int size;
    public int flags;
    public int width;
    public int height;
    public int duration;
    public byte[] waveform;
    public boolean voice;
    public String title;
    public String performer;
    public double ratio;
    public int count;
    public int value;

    public static DocumentAttribute read(Serializer stream, int constructor, boolean exception) {
        DocumentAttribute result = null;
        // Ten ids are mapped, 1999001 through 1999011 without 1999005; any other id yields null,
        // or a RuntimeException naming the id in hex when exception is true.
        switch (constructor) {
            case 1999001: result = new TwoIntRecord(); break;
            case 1999002: result = new ChannelFullInfo(); break;
            case 1999003: result = new DocumentAttributeFlags(); break;
            case 1999004: result = new StringField(); break;
            case 1999006: result = new IntPairRecord(); break;
            case 1999007: result = new IntValueRecord(); break;
            case 1999008: result = new TitledIntRecord(); break;
            case 1999009: result = new ChatStatistics(); break;
            case 1999010: result = new ConfigVersion(); break;
            case 1999011: result = new ConfigFlags(); break;
        }
        if (result == null && exception) {
            throw new RuntimeException(String.format("Can't parse magic %x in DTO.DocumentAttribute", constructor));
        }
        if (result != null) {
            result.deserialize(stream, exception);
        }
        return result;
    }
}
