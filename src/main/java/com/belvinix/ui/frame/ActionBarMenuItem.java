/*
 * Adds no behaviour; its package-private constructor passes straight through, so items are created
 * inside this package, as ActionBarMenu.createItem does.
 */
package com.belvinix.ui.frame;

import android.content.Context;

/**
 * What ActionBarMenu.addItem returns, so the item can be held as ActionBarMenuItem,
 * ActionBarMenuItem2 or ActionBarMenu2. ActionBarMenu2 does the work.
 */
public class ActionBarMenuItem extends ActionBarMenuItem2 {

    ActionBarMenuItem(Context context, ActionBarMenu menu, int id) {
        super(context, menu, id);
    }
}
