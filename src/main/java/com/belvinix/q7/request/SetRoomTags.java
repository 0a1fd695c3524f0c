/*
 * Sends a room reference, a ToggleMessages value and a list of tags, and reads a BoolResult back.
 * serialize writes the leading integer, then lets the room and then the category object write
 * themselves, and finally appends the tags as a vector.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.BoolResult;
import com.belvinix.schema.InputRoomBase;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;
import com.belvinix.protocol.dto.ToggleMessages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class SetRoomTags extends TlObject implements ApiMethod {
	private final ToggleMessages category;
	private final InputRoomBase room;
	private final List<String> tags;

	/**
	 * All three arguments are required to be non-null, since serialize calls into each one.
	 */
	public SetRoomTags(@NotNull InputRoomBase room, @NotNull ToggleMessages category, @NotNull List<String> tags) {
		super();
		this.room = room;
		this.category = category;
		this.tags = tags;
	}

	@Override
	public void serialize(@NotNull Serializer stream) {
		stream.writeInt(2970001);
		this.room.serialize(stream);
		this.category.serialize(stream);
		// Writes the marker, then the tag count, then each tag in list order. With no tags, only
		// the marker and 0 are written.
		stream.writeInt(ObjectVector.vectorMagic);
		stream.writeInt(this.tags.size());
		for (String entry : this.tags) {
			stream.writeString(entry);
		}

	}

	@NotNull
	@Override
	public String methodName() {
		return "rooms.setTags";
	}

	@Nullable
	@Override
	public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
		BoolResult result = BoolResult.deserialize(stream, constructor, exception);
		return result;
	}
}
