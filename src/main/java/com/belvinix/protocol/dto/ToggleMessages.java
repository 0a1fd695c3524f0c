/*
 * Two field-less variants share one base: ToggleFirst writes only 4700001 and ToggleSecond writes
 * only 4700002. Neither reads anything back, so the type number alone tells them apart.
 */
package com.belvinix.protocol.dto;

import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import kotlin.jvm.internal.Intrinsics;

public abstract class ToggleMessages extends TlObject {

    public static final class ToggleFirst extends ToggleMessages {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            stream.writeInt(4700001);
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            // This variant has no data after its type number, so reading consumes nothing.
            Intrinsics.checkNotNullParameter(stream, "stream");
        }
    }

    public static final class ToggleSecond extends ToggleMessages {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            stream.writeInt(4700002);
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
        }
    }
}
