package com.belvinix.controllers

import com.belvinix.controllers.SyncController.UpdateOwner
import kotlin.jvm.internal.Lambda

// User updates rank before updates of any other owner.
object UpdateTypeRank : Lambda<Int>(1), (UpdateOwner) -> Int {
    /**
     * Lower rank sorts first; every non-USER owner shares rank 1 and ties.
     */
    fun rank(type: UpdateOwner): Int {
        return if (type == UpdateOwner.USER) 0 else 1
    }

    override fun invoke(type: UpdateOwner): Int {
        return rank(type)
    }
}
