/*
 * A mutable holder with public fields and no logic; a receiver reads the two flags to tell which
 * kind of change it reports.
 */
package com.belvinix;

import com.belvinix.schema.Photo;

/**
 * Carried by NotificationCenter.MEDIA_UPDATE: the photo that changed, and whether a comment was
 * sent on it or its like state was updated.
 */
public class MediaUpdate {
    public Photo photo;
    public boolean sent;
    public boolean updated;
}
