/*
 * Sends a list of language strings as one vector and reads a BoolResult back. The list is kept by
 * reference, not copied, so changes made to it before serialize runs show up in what is written.
 */
package com.belvinix.q7.request;

import com.belvinix.schema.ApiMethod;
import com.belvinix.schema.BoolResult;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.Serializer;
import com.belvinix.schema.TlObject;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Iterator;
import java.util.List;

public final class SetLanguages extends TlObject implements ApiMethod {
    private final List<String> languages;

    public SetLanguages(@NotNull List<String> languages) {
        super();
        this.languages = languages;
    }

    @Override
    public void serialize(@NotNull Serializer stream) {
        stream.writeInt(2000019);
        // The vector is the marker, then the count from size(), then each entry. For ["en","de"]
        // that is the marker, 2, "en", "de". An empty list writes the marker and then 0.
        stream.writeInt(ObjectVector.vectorMagic);
        stream.writeInt(this.languages.size());
        Iterator<String> iterator = this.languages.iterator();

        // Iteration follows the list's own order, so entries are written exactly as the caller
        // ordered them.
        while(iterator.hasNext()) {
            String entry = iterator.next();
            stream.writeString(entry);
        }

    }

    @NotNull
    @Override
    public String methodName() {
        return "account.setLanguages";
    }

    @Nullable
    @Override
    public TlObject parseResponse(@NotNull Serializer stream, int constructor, boolean exception) {
        BoolResult result = BoolResult.deserialize(stream, constructor, exception);
        return result;
    }
}
