/*
 * Whitelist rights are written as 1911001 followed by one flags int, which the data class reads
 * back unchanged. isWhitelisted and setWhitelisted work only on bit 1 of that int, so any other
 * bits received from the stream are kept and written out again. UserWhitelistRightsFactory.parse,
 * also reachable through the static parse, builds the data class from a number already read.
 */
package com.belvinix.protocol.dto;

import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public abstract class UserWhitelistRights extends TlObject {

    public static final UserWhitelistRightsFactory factory = new UserWhitelistRightsFactory(null);

    private int flags;

    public static final UserWhitelistRights parse(Serializer stream, int magic, boolean strict) {
        return factory.parse(stream, magic, strict);
    }

    protected final int getFlags() {
        return flags;
    }

    public final boolean isWhitelisted() {
        // Only bit 1 matters here. For example, flags 6 gives false and flags 7 gives true.
        return (flags & 1) != 0;
    }

    protected final void setFlags(int value) {
        flags = value;
    }

    public final void setWhitelisted(boolean value) {
        // Sets or clears bit 1 alone. For example, flags 6 with true becomes 7, and 7 with false
        // goes back to 6.
        flags = value ? (flags | 1) : (flags & ~1);
    }

    public static final class UserWhitelistRightsData extends UserWhitelistRights {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            stream.writeInt(1911001);
            // The whole int is written, including bits that have no accessor.
            stream.writeInt(getFlags());
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            // Only the flags int is read, because the type number was consumed by whoever called
            // parse.
            setFlags(stream.readInt());
        }
    }

    public static final class UserWhitelistRightsFactory {

        private UserWhitelistRightsFactory() {
        }

        public UserWhitelistRightsFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final UserWhitelistRights parse(Serializer stream, int magic, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            if (magic == 1911001) {
                UserWhitelistRightsData message = new UserWhitelistRightsData();
                message.deserialize(stream, strict);
                return message;
            } else {
                StringCompanionObject stringCompanionObject = StringCompanionObject.INSTANCE;
                String message = String.format("Can't parse magic %x in DTO.UserWhitelistRights", Arrays.copyOf(new Object[]{Integer.valueOf(magic)}, 1));
                Intrinsics.checkNotNullExpressionValue(message, "java.lang.String.format(format, *args)");
                throw new RuntimeException(message);
            }
        }
    }
}
