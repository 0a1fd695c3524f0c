/*
 * A wallet record is written as 3000010, then a flags int, then, only when flag 2 is set, the tags
 * joined with commas into one string. serialize derives the flags from enabled and the tag list on
 * each call, and deserialize reverses that mapping. So enabled and tags hold the real state and
 * flags follows them. UserWalletFactory.parse, reached through the static companion, builds a
 * UserWalletFull from a number already read.
 */
package com.belvinix.protocol.dto;

import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.StringsKt;

import java.util.Arrays;
import java.util.List;

public abstract class UserWallet extends TlObject {

    public static final UserWalletFactory companion = new UserWalletFactory(null);

    private int flags;
    private boolean enabled;
    /**
     * tags is null until it is set or read. A null list and an empty list are written the same
     * way.
     */
    private List<String> tags;

    protected final int getFlags() {
        return flags;
    }

    protected final void setFlags(int value) {
        flags = value;
    }

    public final boolean getEnabled() {
        return enabled;
    }

    public final void setEnabled(boolean value) {
        enabled = value;
    }

    public final List<String> getTags() {
        return tags;
    }

    public final void setTags(List<String> value) {
        tags = value;
    }

    public static final class UserWalletFull extends UserWallet {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            stream.writeInt(3000010);
            // Bit 1 follows enabled and bit 2 is set only for a non-empty list, while any other
            // bits already held pass through. For example, flags 4 with enabled and tags ["a"]
            // gives 7.
            setFlags(getEnabled() ? (getFlags() | 1) : (getFlags() & ~1));
            setFlags((getTags() == null || getTags().isEmpty()) ? (getFlags() & ~2) : (getFlags() | 2));
            stream.writeInt(getFlags());
            // With no tags, nothing follows the flags, and bit 2 is clear for the reader.
            if (getTags() == null || getTags().isEmpty()) return;
            List<String> source = getTags();
            Intrinsics.checkNotNull(source);
            // The join applies no limit, so ["a","b"] is written whole as "a,b".
            stream.writeString(CollectionsKt.joinToString(source, ",", "", "", -1, "...", null));
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            setFlags(stream.readInt());
            setEnabled((getFlags() & 1) != 0);
            // When bit 2 is clear, tags keeps its current value, so an empty list written out
            // reads back as null on a fresh object.
            if ((getFlags() & 2) != 0) {
                String value = stream.readString();
                Intrinsics.checkNotNullExpressionValue(value, "stream.readString()");
                // Splitting on every comma turns "a,b" back into ["a","b"].
                setTags(StringsKt.split(value, new String[]{","}, false, 0));
            }
        }
    }

    public static final class UserWalletFactory {

        private UserWalletFactory() {
        }

        public UserWalletFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final UserWallet parse(Serializer stream, int magic, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            if (magic == 3000010) {
                UserWalletFull message = new UserWalletFull();
                message.deserialize(stream, strict);
                return message;
            } else {
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                String message = String.format("Can't parse magic %x in DTO.UserWallet", Arrays.copyOf(new Object[]{Integer.valueOf(magic)}, 1));
                Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                throw new RuntimeException(message);
            }
        }
    }
}
