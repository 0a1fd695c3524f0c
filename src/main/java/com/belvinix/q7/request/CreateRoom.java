/*
 * Packs room settings into one request: a title, an about text, a public switch and two string
 * lists. The reply is handed to AlbumCoverParser.parse. serialize derives a flags word from
 * isPublic before writing anything, so flags is the only state that changes after construction.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class CreateRoom extends TlObject implements ApiMethod {
	private final List<String> ages;
	private final String about;
	private final List<String> languages;
	private final boolean isPublic;
	private final String title;
	/**
	 * Not final, because serialize rewrites it on each call, and it keeps the previous call's bits
	 * between calls.
	 */
	private int flags;


	public CreateRoom(String title, String about, boolean isPublic, List<String> age, List<String> languages) {
		super();
		this.title = title;
		this.about = about;
		this.isPublic = isPublic;
		this.ages = age;
		this.languages = languages;
	}

	@Override
	public void serialize(@NotNull Serializer stream) {
		// Bit value 1 follows isPublic and bit value 2 is always set. Starting from 0, public
		// gives 1 and then 3, while non-public gives 0 and then 2. Bit 1 is recomputed and bit 2
		// is only ever added, so repeated calls write the same value.
		this.flags = isPublic ? this.flags |  1 : this.flags & ~1;
		this.flags |= 2;
		stream.writeInt(2311001);
		stream.writeInt(this.flags);
		stream.writeString(this.title);
		stream.writeString(this.about);
		// Each list goes out as the vector marker, then its size, then each string in order. An
		// empty list writes the marker and 0, and a null list fails at size().
		stream.writeInt(ObjectVector.vectorMagic);
		stream.writeInt(this.ages.size());
		for (String entry : this.ages) {
			stream.writeString(entry);
		}

		stream.writeInt(ObjectVector.vectorMagic);
		stream.writeInt(this.languages.size());
		for (String entry : this.languages) {
			stream.writeString(entry);
		}

	}

	@NotNull
	@Override
	public String methodName() {
		return "rooms.createRoom";
	}

	@Nullable
	@Override
	public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
		AlbumCoverParser result = AlbumCoverParser.parse(stream, constructor, exception);
		return result;
	}
}
