/*
 * A single static check that callers apply before using an item's document: it rejects null and
 * the LongValueRecord subtype and accepts every other Document.
 */
package com.belvinix;

import com.belvinix.schema.Document;
import com.belvinix.schema.LongValueRecord;

/**
 * Checks on the documents items carry.
 */
public class AssetTypes {

    /**
     * A real document: not null and not the id-only record that stands for none.
     */
    public static boolean isValid(Document document) {
        return document != null && !(document instanceof LongValueRecord);
    }
}
