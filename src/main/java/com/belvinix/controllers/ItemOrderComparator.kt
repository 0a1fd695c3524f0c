package com.belvinix.controllers

import com.belvinix.AndroidUtilities
import com.belvinix.schema.AlbumCoverParser

/**
 * Orders by pts through AndroidUtilities.compare; equal keys give 0.
 */
object ItemOrderComparator : Comparator<AlbumCoverParser> {
    override fun compare(lhs: AlbumCoverParser, rhs: AlbumCoverParser): Int {
        return AndroidUtilities.compare(lhs.pts, rhs.pts)
    }
}
