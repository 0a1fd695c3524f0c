/*
 * Two category variants carry no fields: each writes only its own type number, 4500001 or 4500002,
 * and reads nothing. TagCategoryFactory.parse maps a number the caller has already read to the
 * matching variant and calls that variant's deserialize. TagCategoryTags reads its category this
 * way, by reading the number first and passing it in.
 */
package com.belvinix.protocol.dto;

import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public abstract class TagCategory extends TlObject {

    public static final TagCategoryFactory factory = new TagCategoryFactory(null);

    public static final class TagCategoryData extends TagCategory {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            stream.writeInt(4500001);
        }

        /**
         * Nothing follows the type number for this variant, so reading consumes no bytes.
         */
        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
        }
    }

    public static final class TagCategoryEmpty extends TagCategory {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            stream.writeInt(4500002);
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
        }
    }

    public static final class TagCategoryFactory {

        private TagCategoryFactory() {
        }

        public TagCategoryFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final TagCategory parse(Serializer stream, int magic, boolean strict) {
            TagCategory message;
            Intrinsics.checkNotNullParameter(stream, "stream");
            // The switch only picks the class. The shared deserialize call after it runs for both
            // known numbers, while the default branch returns before reaching it.
            switch (magic) {
                case 4500001:
                    message = new TagCategoryData();
                    break;
                case 4500002:
                    message = new TagCategoryEmpty();
                    break;
                default:
                    // Without strict, an unknown number yields null and reads nothing more, so a
                    // caller that keeps reading continues right after that number.
                    if (strict) {
                        StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                        String message2 = String.format("Can't parse magic %x in DTO.TagCategory", Arrays.copyOf(new Object[]{Integer.valueOf(magic)}, 1));
                        Intrinsics.checkNotNullExpressionValue(message2, "java.lang.String.format(format, *args)");
                        throw new RuntimeException(message2);
                    }
                    return null;
            }
            message.deserialize(stream, strict);
            return message;
        }
    }
}
