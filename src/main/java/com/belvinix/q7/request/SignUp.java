/*
 * Sends a username, a birth date split into three ints, a gender int and a language string, and
 * decodes the reply with AuthAuthorization.parse. Fields are set once in the constructor and are
 * read only by serialize.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SignUp extends TlObject implements ApiMethod {
	private final int birthDay;
	private final int birthMonth;
	private final int birthYear;
	private final int gender;
	private final String language;
	private final String username;

	public SignUp(String username, int birthDay, int birthMonth, int birthYear, int gender, String language) {
		super();
		this.username = username;
		this.birthDay = birthDay;
		this.birthMonth = birthMonth;
		this.birthYear = birthYear;
		this.gender = gender;
		this.language = language;
	}

	@Override
	public void serialize(@NotNull Serializer stream) {
		// The wire order is username, day, month, year, gender, language. This differs from the
		// field declarations but matches the constructor's parameter order. The receiver reads the
		// ints by position, and nothing here checks their ranges, so passing month and day in the
		// wrong order would go out unnoticed.
		stream.writeInt(2100001);
		stream.writeString(this.username);
		stream.writeInt(this.birthDay);
		stream.writeInt(this.birthMonth);
		stream.writeInt(this.birthYear);
		stream.writeInt(this.gender);
		stream.writeString(this.language);
	}

	@NotNull
	@Override
	public String methodName() {
		return "auth.signUp";
	}

	@Nullable
	@Override
	public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
		AuthAuthorization result = AuthAuthorization.parse(stream, constructor, exception);
		return result;
	}
}
