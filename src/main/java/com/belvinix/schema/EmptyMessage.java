/*
 * FeedsResponse variant whose serialize writes nothing, not even a magic.
 */
package com.belvinix.schema;

public class EmptyMessage extends FeedsResponse {

    @Override
    public void serialize(Serializer stream) {
    }
}
