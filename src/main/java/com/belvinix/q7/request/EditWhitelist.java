/*
 * Sends a user reference plus a rights object and expects a BoolResult back. serialize writes the
 * leading integer and then lets each argument write itself, so the body after that integer is
 * whatever InputUser and UserWhitelistRights produce.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.BoolResult;
import com.belvinix.schema.InputUser;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;
import com.belvinix.protocol.dto.UserWhitelistRights;

import org.jetbrains.annotations.NotNull;

public final class EditWhitelist extends TlObject implements ApiMethod {
	private final InputUser inputUser;
	private final UserWhitelistRights rights;

	/**
	 * Both arguments must be non-null, because serialize calls a method on each.
	 */
	public EditWhitelist(@NotNull InputUser inputUser, @NotNull UserWhitelistRights rights) {
		super();
		this.inputUser = inputUser;
		this.rights = rights;
	}

	@Override
	public void serialize(@NotNull Serializer stream) {
		stream.writeInt(2990001);
		// The user goes before the rights, and swapping them would change what the receiver reads.
		this.inputUser.serialize(stream);
		this.rights.serialize(stream);
	}

	@NotNull
	@Override
	public String methodName() {
		return "users.editWhitelist";
	}

	@NotNull
	@Override
	public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
		BoolResult result = BoolResult.deserialize(stream, constructor, exception);
		return result;
	}

}
