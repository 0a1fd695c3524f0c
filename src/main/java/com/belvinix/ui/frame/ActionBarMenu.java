/*
 * Lays out the action bar's items as a horizontal, vertically centred row and passes their events
 * up to the ActionBar. Every addItem variant goes through createItem, which builds an
 * ActionBarMenuItem bound to this menu and adds it at the given pixel width and the row's full
 * height. Item clicks come back through onItemClick and go on to the ActionBar's onMenuItemClick.
 * When a search item opens or closes, onSearchExpandedChanged hides or shows every item and then
 * tells the ActionBar.
 */
package com.belvinix.ui.frame;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.belvinix.AndroidUtilities;

/**
 * The row of items at the end of an ActionBar. Every addItem returns an ActionBarMenuItem, which
 * callers also hold as ActionBarMenuItem2, ActionBarMenu2, FrameLayout or View.
 */
public class ActionBarMenu extends LinearLayout {

    /**
     * The bar that receives clicks and search changes; each item also reads its icon and
     * background colours from it when it is built.
     */
    private final ActionBar parentActionBar;

    public ActionBarMenu(Context context, ActionBar actionBar) {
        super(context);
        parentActionBar = actionBar;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    ActionBar getParentActionBar() {
        return parentActionBar;
    }

    public ActionBarMenuItem addItem(int id, int icon) {
        return addItem(id, icon, AndroidUtilities.dp(48));
    }

    public ActionBarMenuItem addItem(int id, Drawable drawable) {
        // Uses the default dp(48) width like the icon variant, but sets the drawable on the image
        // view instead of a resource id.
        ActionBarMenuItem item = createItem(id, AndroidUtilities.dp(48));
        item.getImageView().setImageDrawable(drawable);
        return item;
    }

    /**
     * width is in pixels.
     */
    public ActionBarMenuItem addItem(int id, int icon, int width) {
        ActionBarMenuItem item = createItem(id, width);
        item.setIcon(icon);
        return item;
    }

    /**
     * Another name for addItem(id, icon, width); width is in pixels here too.
     */
    public ActionBarMenuItem addItemWithWidth(int id, int icon, int width) {
        return addItem(id, icon, width);
    }

    private ActionBarMenuItem createItem(int id, int width) {
        ActionBarMenuItem item = new ActionBarMenuItem(getContext(), this, id);
        // Items are appended, so they sit after earlier ones in the row.
        addView(item, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
        return item;
    }

    void onItemClick(int id) {
        parentActionBar.onMenuItemClick(id);
    }

    void setItemsColor(int color) {
        for (int a = 0; a < getChildCount(); a++) {
            // Children of other types are skipped.
            if (getChildAt(a) instanceof ActionBarMenu2) {
                ((ActionBarMenu2) getChildAt(a)).setIconColor(color);
            }
        }
    }

    void setItemsBackgroundColor(int color) {
        for (int a = 0; a < getChildCount(); a++) {
            // Each child gets its own drawable built from color, not one shared instance.
            getChildAt(a).setBackground(AndroidUtilities.createBarSelectorDrawable(color, false));
        }
    }

    /**
     * The first item that is a search field, open or not.
     */
    ActionBarMenu2 getSearchItem() {
        for (int a = 0; a < getChildCount(); a++) {
            if (getChildAt(a) instanceof ActionBarMenu2 && ((ActionBarMenu2) getChildAt(a)).isSearchField()) {
                return (ActionBarMenu2) getChildAt(a);
            }
        }
        return null;
    }

    /**
     * Unlike getSearchItem, this returns the first item whose search is open right now, or null
     * when none is.
     */
    ActionBarMenu2 getExpandedSearchItem() {
        for (int a = 0; a < getChildCount(); a++) {
            if (getChildAt(a) instanceof ActionBarMenu2 && ((ActionBarMenu2) getChildAt(a)).isSearchExpanded()) {
                return (ActionBarMenu2) getChildAt(a);
            }
        }
        return null;
    }

    /**
     * While a search field is open, the items are hidden so the field takes the row.
     */
    void onSearchExpandedChanged(boolean expanded) {
        for (int a = 0; a < getChildCount(); a++) {
            // Every child is hidden, including the open search item, so the row takes no width
            // while the field is in use.
            ActionBarMenu2 item = (ActionBarMenu2) getChildAt(a);
            item.setHiddenBySearch(expanded);
        }
        // The bar is told after the items have changed, so it sees them already hidden or shown.
        parentActionBar.onSearchFieldVisibilityChanged(expanded);
    }
}
