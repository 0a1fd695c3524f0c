/*
 * Passes the constructor arguments straight to ActionBarMenu2 and adds nothing; ActionBarMenuItem
 * extends it.
 */
package com.belvinix.ui.frame;

import android.content.Context;

/**
 * The menu item under the name some screens hold it by. ActionBarMenu2 does the work.
 */
public class ActionBarMenuItem2 extends ActionBarMenu2 {

    ActionBarMenuItem2(Context context, ActionBarMenu menu, int id) {
        super(context, menu, id);
    }
}
