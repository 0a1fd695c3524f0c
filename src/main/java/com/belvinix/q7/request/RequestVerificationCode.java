/*
 * Sends an email address and a reason string and reads a BoolResult back. Both strings are held as
 * given and are not checked. serialize writes them after the leading integer, email first and then
 * reason.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.BoolResult;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RequestVerificationCode extends TlObject implements ApiMethod {
	private final String email;
	private final String reason;

	/**
	 * The argument order matches the write order in serialize.
	 */
	public RequestVerificationCode(String email, String reason) {
		super();
		this.email = email;
		this.reason = reason;
	}

	@Override
	public void serialize(@NotNull Serializer stream) {
		stream.writeInt(2100031);
		stream.writeString(this.email);
		stream.writeString(this.reason);
	}

	@NotNull
	@Override
	public String methodName() {
		return "verification.requestCode";
	}

	@Nullable
	@Override
	public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
		BoolResult result = BoolResult.deserialize(stream, constructor, exception);
		return result;
	}
}
