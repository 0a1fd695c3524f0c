/*
 * A tagged category is written as 4520001, then the category object with its own type number, then
 * a vector header (ObjectVector.vectorMagic and a count), then each Tag with its type number. The
 * data class writes and reads that layout and hands the nested parts to TagCategory.factory and
 * Tag.factory. TagCategoryTagsFactory, also reached through the static parse shortcut, turns a
 * number already read into a filled instance. The category and the tag list are held in the
 * abstract base.
 */
package com.belvinix.protocol.dto;

import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class TagCategoryTags extends TlObject {

    public static final TagCategoryTagsFactory factory = new TagCategoryTagsFactory(null);

    private TagCategory category;
    /**
     * The list starts empty and deserialize only appends to it, so reading into an object that
     * already has tags adds to them. getTags hands out this same list.
     */
    private List<Tag> tags = new ArrayList<>();

    public static final TagCategoryTags parse(Serializer stream, int magic, boolean strict) {
        return factory.parse(stream, magic, strict);
    }

    public final TagCategory getCategory() {
        return category;
    }

    public final List<Tag> getTags() {
        return tags;
    }

    public final void setCategory(TagCategory value) {
        category = value;
    }

    public static final class TagCategoryTagsData extends TagCategoryTags {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            TagCategory category = getCategory();
            // A missing category stops serialization before anything is written, so the stream
            // never receives a partial record.
            if (category == null) throw new RuntimeException("Can't serialize DTO.TagCategoryTags without a category");
            stream.writeInt(4520001);
            category.serialize(stream);
            // Tags go out as a counted vector. For example, two tags write the vector number, then
            // 2, then each tag's type number and fields.
            stream.writeInt(ObjectVector.vectorMagic);
            stream.writeInt(getTags().size());
            for (Tag tag : getTags()) tag.serialize(stream);
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            // The category's type number is read here and passed to its factory. In non-strict
            // mode an unknown number leaves the category null.
            setCategory(TagCategory.factory.parse(stream, stream.readInt(), strict));
            int magic = stream.readInt();
            // A wrong vector number throws only in strict mode. Otherwise the next int is still
            // taken as the count.
            if (magic != ObjectVector.vectorMagic && strict) {
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                String message = String.format("Wrong DTO.Vector magic, got %x", Arrays.copyOf(new Object[]{Integer.valueOf(magic)}, 1));
                Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                throw new RuntimeException(message);
            }
            int count = stream.readInt();
            for (int i = 0; i < count; i++) {
                Tag value = Tag.factory.parse(stream, stream.readInt(), strict);
                // Tag.factory returns null only when strict is off and a tag number is unknown.
                // Reading then ends at once: the tags added so far stay, and the rest of the count
                // is left unread.
                if (value == null) return;
                getTags().add(value);
            }
        }
    }

    public static final class TagCategoryTagsFactory {

        private TagCategoryTagsFactory() {
        }

        public TagCategoryTagsFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final TagCategoryTags parse(Serializer stream, int magic, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            if (magic == 4520001) {
                TagCategoryTagsData message = new TagCategoryTagsData();
                message.deserialize(stream, strict);
                return message;
            } else if (strict) {
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                String message = String.format("Can't parse magic %x in DTO.TagCategoryTags", Arrays.copyOf(new Object[]{Integer.valueOf(magic)}, 1));
                Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                throw new RuntimeException(message);
            } else {
                return null;
            }
        }
    }
}
