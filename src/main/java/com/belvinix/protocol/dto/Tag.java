/*
 * Tag values are written as the number 4510001, then the id, then the name, and are read back
 * through TagFactory.parse. That method takes the leading number, which the caller has already
 * read, builds a TagData and fills it from the stream. The id and name live in the abstract base,
 * so the factory can return a Tag while only TagData knows the wire layout. serialize and
 * deserialize must keep the same field order.
 */
package com.belvinix.protocol.dto;

import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public abstract class Tag extends TlObject {

    public static final TagFactory factory = new TagFactory(null);

    private int tagId;
    /**
     * name starts as a non-null string, so serialize can write it before anything has been read or
     * set.
     */
    private String name = "";

    protected final int getTagId() {
        return tagId;
    }

    protected final void setTagId(int value) {
        tagId = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String value) {
        // Kotlin's check throws on null, so name never holds null and serialize can always write
        // it.
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        name = value;
    }

    public static final class TagData extends Tag {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            // The type number goes first so a reader can pick the class before any field.
            // deserialize does not read it back, because parse has already consumed it.
            stream.writeInt(4510001);
            stream.writeInt(getTagId());
            stream.writeString(getName());
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            setTagId(stream.readInt());
            String value = stream.readString();
            Intrinsics.checkNotNullExpressionValue(value, "stream.readString()");
            setName(value);
        }
    }

    public static final class TagFactory {

        private TagFactory() {
        }

        public TagFactory(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * magic is the number already taken from the stream. With strict off, an unknown number
         * returns null and reads nothing further. With strict on, it throws with the number
         * formatted in hex.
         */
        public final Tag parse(Serializer stream, int magic, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            if (magic == 4510001) {
                TagData message = new TagData();
                message.deserialize(stream, strict);
                return message;
            } else if (strict) {
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                String message = String.format("Can't parse magic %x in DTO.Tag", Arrays.copyOf(new Object[]{Integer.valueOf(magic)}, 1));
                Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                throw new RuntimeException(message);
            } else {
                return null;
            }
        }
    }
}
