/*
 * A balance record is the number 1945092 followed by one int, and the data class writes and reads
 * exactly that pair. WalletBalanceFactory.parse takes the leading number already read, builds a
 * WalletBalanceData, fills it and returns it. Any other number throws, even when strict is off.
 */
package com.belvinix.protocol.dto;

import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;

public abstract class WalletBalance extends TlObject {

    public static final WalletBalanceFactory factory = new WalletBalanceFactory(null);

    /**
     * The balance is a plain Java int, so it starts at 0 and holds values from -2147483648 to
     * 2147483647.
     */
    private int balance;

    public final int getBalance() {
        return balance;
    }

    public final void setBalance(int value) {
        balance = value;
    }

    public static final class WalletBalanceData extends WalletBalance {

        @Override
        public void serialize(Serializer stream) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            stream.writeInt(1945092);
            stream.writeInt(getBalance());
        }

        @Override
        public void deserialize(Serializer stream, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            // Only the value is read here; the type number was consumed by whoever called parse.
            setBalance(stream.readInt());
        }
    }

    public static final class WalletBalanceFactory {

        private WalletBalanceFactory() {
        }

        public WalletBalanceFactory(DefaultConstructorMarker marker) {
            this();
        }

        public final WalletBalance parse(Serializer stream, int magic, boolean strict) {
            Intrinsics.checkNotNullParameter(stream, "stream");
            if (magic == 1945092) {
                WalletBalanceData message = new WalletBalanceData();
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
