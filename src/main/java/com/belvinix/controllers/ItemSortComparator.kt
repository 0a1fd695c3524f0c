package com.belvinix.controllers

import com.belvinix.AndroidUtilities
import com.belvinix.schema.AlbumCoverParser

/**
 * Same rule as ItemOrderComparator: pts only, ties compare equal.
 */
object ItemSortComparator : Comparator<AlbumCoverParser> {
    override fun compare(lhs: AlbumCoverParser, rhs: AlbumCoverParser): Int {
        return AndroidUtilities.compare(lhs.pts, rhs.pts)
    }
}
