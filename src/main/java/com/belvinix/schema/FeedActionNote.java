/*
 * FeedAction variant carrying two strings. Its body is text then label, written and read in that
 * order with no flags or optional parts.
 */
package com.belvinix.schema;

public class FeedActionNote extends FeedAction {
   public static int classId = 0x1cd289;
    public String text;
    public String label;

    @Override
    public void serialize(Serializer stream) {
        stream.writeInt(classId);
        stream.writeString(text);
        stream.writeString(label);
    }

    @Override
    public void deserialize(Serializer stream, boolean instance) {
        text = stream.readString();
        label = stream.readString();
    }
}
