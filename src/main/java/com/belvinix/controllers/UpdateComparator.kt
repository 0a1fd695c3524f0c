/*
 * Orders Update2 items by the owner classifyUpdate assigns: USER-owned updates form one group
 * ordered by pts, and all other owners form a second group whose members compare equal;
 * UpdateTypeRank sets which group leads.
 */
package com.belvinix.controllers

import com.belvinix.AndroidUtilities
import com.belvinix.controllers.SyncController.UpdateOwner
import com.belvinix.schema.Update2

class UpdateComparator(private val controller: SyncController) : Comparator<Update2> {
    override fun compare(lhs: Update2, rhs: Update2): Int {
        val ra = controller.classifyUpdate(lhs)
        val rb = controller.classifyUpdate(rhs)
        return if (ra != rb) {
            // USER against another owner compares rank 0 with 1; two different non-USER owners
            // both rank 1, so they compare 0.
            AndroidUtilities.compare(UpdateTypeRank(ra), UpdateTypeRank(rb))
        } else {
            // Only USER updates are ordered by pts; other same-owner pairs compare equal.
            if (ra == UpdateOwner.USER)
                AndroidUtilities.compare(lhs.pts, rhs.pts)
            else
                0
        }
    }
}
