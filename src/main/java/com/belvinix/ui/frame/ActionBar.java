/*
 * Builds the bar as a FrameLayout whose children all sit at the top: a vertical title and subtitle
 * column, a back button and an ActionBarMenu (both made on first use), and an optional search
 * field. onMeasure places the children through their margins. With occupyStatusBar on, it pushes
 * every child down by the status bar height. It sets the title and search field margins from the
 * back button and the menu's measured width. Search state lives in the menu: the bar asks it for
 * the expanded search item, and search items call back here to hide the title and tell
 * parentFragment.
 */
package com.belvinix.ui.frame;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

/**
 * Top bar of a screen: back button, title and subtitle, and the menu made by createMenu. The
 * back button reports id -1 to the listener, or closes the search field while it is open. With
 * occupyStatusBar the bar is taller by the status bar and its content sits below it.
 */
public class ActionBar extends FrameLayout {

    /**
     * Receives the ids of the back button (-1) and of the menu items.
     */
    public static abstract class ActionBarMenuOnItemClick {
        /**
         * A no-op by default, so a listener overrides only what it needs.
         */
        public void onItemClick(int id) {
        }
    }

    public static abstract class ActionBarListener extends ActionBarMenuOnItemClick {
    }

    private ImageView backButtonImageView;
    private final LinearLayout titleLayout;
    private final TextView titleTextView;
    private TextView subtitleTextView;
    private ActionBarMenu menu;
    private EditText searchField;
    private ActionBarMenuOnItemClick actionBarMenuOnItemClick;

    private boolean occupyStatusBar;
    /**
     * Only stored here; the owning screen reads it through getAddToContainer.
     */
    private boolean addToContainer = true;
    private boolean allowOverlayTitle;
    /**
     * Applied to the back button when it is made, and by setItemsColor afterwards; it starts as
     * the theme's actionBarDefaultIcon colour.
     */
    private int itemsColor;
    /**
     * 0 means the back button gets no selector background when it is first made.
     */
    private int itemsBackgroundColor;

    /**
     * The screen this bar belongs to; told when the search field opens or closes.
     */
    BaseFragment parentFragment;

    public ActionBar(Context context) {
        super(context);
        setBackgroundColor(ThemeManager.getThemeColor("actionBarDefault"));
        itemsColor = ThemeManager.getThemeColor("actionBarDefaultIcon");

        titleLayout = new LinearLayout(context);
        titleLayout.setOrientation(LinearLayout.VERTICAL);
        titleLayout.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
        // As tall as the bar without the status bar; onMeasure later moves it down with a top
        // margin instead of making it taller.
        addView(titleLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getCurrentActionBarHeight(), Gravity.TOP | Gravity.LEFT));

        titleTextView = new TextView(context);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        titleTextView.setTextColor(0xffffffff);
        titleTextView.setTypeface(AndroidUtilities.getTypeface(1));
        titleTextView.setSingleLine(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.END);
        // Hidden until setTitle gives it text.
        titleTextView.setVisibility(GONE);
        titleLayout.addView(titleTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public static int getCurrentActionBarHeight() {
        // 56dp for the bar's content. onMeasure adds the status bar space from getTopOffset on top
        // of this.
        return AndroidUtilities.dp(56);
    }

    private int getTopOffset() {
        return occupyStatusBar ? AndroidUtilities.statusBarHeight : 0;
    }

    public void setBackButtonImage(int resId) {
        // Made on the first call only, so later calls just change the image and show the button
        // again.
        if (backButtonImageView == null) {
            backButtonImageView = new ImageView(getContext());
            backButtonImageView.setScaleType(ImageView.ScaleType.CENTER);
            // MULTIPLY tints the icon with itemsColor.
            backButtonImageView.setColorFilter(new PorterDuffColorFilter(itemsColor, PorterDuff.Mode.MULTIPLY));
            if (itemsBackgroundColor != 0) {
                backButtonImageView.setBackground(AndroidUtilities.createBarSelectorDrawable(itemsBackgroundColor, false));
            }
            addView(backButtonImageView, new FrameLayout.LayoutParams(AndroidUtilities.dp(54), getCurrentActionBarHeight(), Gravity.TOP | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT)));
            backButtonImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // While a search is open, the back button only closes it and the listener is
                    // not told.
                    if (isSearchFieldVisible()) {
                        closeSearchField();
                        return;
                    }
                    if (actionBarMenuOnItemClick != null) {
                        actionBarMenuOnItemClick.onItemClick(-1);
                    }
                }
            });
        }
        backButtonImageView.setVisibility(VISIBLE);
        backButtonImageView.setImageResource(resId);
    }

    public void setTitle(CharSequence value) {
        titleTextView.setText(value);
        // A null title hides the view, and so does an open search.
        titleTextView.setVisibility(value != null && !isSearchFieldVisible() ? VISIBLE : GONE);
    }

    public void setSubtitle(CharSequence value) {
        if (subtitleTextView == null) {
            subtitleTextView = new TextView(getContext());
            subtitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            subtitleTextView.setTextColor(0xffd7e8f7);
            subtitleTextView.setSingleLine(true);
            subtitleTextView.setEllipsize(TextUtils.TruncateAt.END);
            titleLayout.addView(subtitleTextView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        subtitleTextView.setText(value);
        subtitleTextView.setVisibility(value != null && !isSearchFieldVisible() ? VISIBLE : GONE);
    }

    public void setSubtitleColor(int color) {
        if (subtitleTextView == null) {
            // Creates the subtitle view with no text so a colour can be set first; it stays hidden
            // until setSubtitle gives it text.
            setSubtitle(null);
        }
        subtitleTextView.setTextColor(color);
    }

    public void setActionBarMenuOnItemClick(ActionBarMenuOnItemClick listener) {
        actionBarMenuOnItemClick = listener;
    }

    void onMenuItemClick(int id) {
        // Forwards a menu item's id to the listener; with no listener set, the click is dropped.
        if (actionBarMenuOnItemClick != null) {
            actionBarMenuOnItemClick.onItemClick(id);
        }
    }

    /**
     * The menu at the end of the bar, made on first call.
     */
    public ActionBarMenu createMenu() {
        if (menu == null) {
            // Made once and placed on the end side: on the right in LTR, on the left in RTL.
            menu = new ActionBarMenu(getContext(), this);
            addView(menu, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, getCurrentActionBarHeight(), Gravity.TOP | (LocaleController.isRTL ? Gravity.LEFT : Gravity.RIGHT)));
        }
        return menu;
    }

    public ActionBarMenu getActionBarMenu() {
        // Behaves like createMenu, so asking for the menu makes one if none exists.
        return createMenu();
    }

    /**
     * False when the screen adds the bar to its own view.
     */
    public void setAddToContainer(boolean value) {
        addToContainer = value;
    }

    public boolean getAddToContainer() {
        return addToContainer;
    }

    /**
     * Lets the title run under the menu items instead of ending before them.
     */
    public void setAllowOverlayTitle(boolean value) {
        allowOverlayTitle = value;
        // The title margins are worked out in onMeasure, so a new layout is needed.
        requestLayout();
    }

    public void setItemsColor(int color) {
        itemsColor = color;
        // Views made later read itemsColor themselves; existing ones are updated here.
        if (backButtonImageView != null) {
            backButtonImageView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
        }
        if (menu != null) {
            menu.setItemsColor(color);
        }
    }

    int getItemsColor() {
        return itemsColor;
    }

    public void setItemsBackgroundColor(int color) {
        itemsBackgroundColor = color;
        if (backButtonImageView != null) {
            // An existing back button gets a new selector even for 0, while one made later gets
            // none when the stored value is 0.
            backButtonImageView.setBackground(AndroidUtilities.createBarSelectorDrawable(color, false));
        }
        if (menu != null) {
            menu.setItemsBackgroundColor(color);
        }
    }

    int getItemsBackgroundColor() {
        return itemsBackgroundColor;
    }

    public void setCastShadows(boolean value) {
        // A 2dp elevation casts the platform shadow; 0 removes it.
        setElevation(value ? AndroidUtilities.dp(2) : 0);
    }

    public void setOccupyStatusBar(boolean value) {
        occupyStatusBar = value;
        // Both the top offset and the bar's total height are read in onMeasure.
        requestLayout();
    }

    // Search

    /**
     * A search item's field sits where the title is and stays hidden until the item opens it.
     */
    void addSearchField(EditText field) {
        // The same field is never added twice, which addView would reject because the field
        // already has a parent.
        if (searchField == field) {
            return;
        }
        searchField = field;
        field.setVisibility(GONE);
        // Takes the full bar width and height; onMeasure gives it the title's margins.
        addView(field, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, getCurrentActionBarHeight(), Gravity.TOP | Gravity.LEFT));
    }

    boolean isSearchFieldVisible() {
        // Open means the menu reports an expanded search item, not that the field view is visible.
        return menu != null && menu.getExpandedSearchItem() != null;
    }

    /**
     * Called by a search item when its field opens or closes: the title and the other items make
     * room for the field.
     */
    void onSearchFieldVisibilityChanged(boolean visible) {
        // The title comes back only when the search closes and it has text; the subtitle follows
        // the same rule.
        titleTextView.setVisibility(!visible && !TextUtils.isEmpty(titleTextView.getText()) ? VISIBLE : GONE);
        if (subtitleTextView != null) {
            subtitleTextView.setVisibility(!visible && !TextUtils.isEmpty(subtitleTextView.getText()) ? VISIBLE : GONE);
        }
        if (parentFragment != null) {
            // The second argument is always false from here.
            parentFragment.onSearchStateChanged(visible, false);
        }
    }

    public void openSearchField(boolean animated) {
        if (menu != null) {
            ActionBarMenu2 item = menu.getSearchItem();
            if (item != null) {
                item.openSearch();
            }
        }
    }

    public void closeSearchField() {
        if (menu != null) {
            // Only an expanded item is closed, so this does nothing when no search is open.
            ActionBarMenu2 item = menu.getExpandedSearchItem();
            if (item != null) {
                item.closeSearch();
            }
        }
    }

    /**
     * Sets the text of the search field, open or not.
     */
    public void setSearchText(String text) {
        if (menu != null) {
            // It looks up the search item, not the expanded one, which is what lets the text be
            // set before the field opens.
            ActionBarMenu2 item = menu.getSearchItem();
            if (item != null) {
                item.getSearchField().setText(text);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int barHeight = getCurrentActionBarHeight();
        int top = getTopOffset();

        int menuWidth = 0;
        // The menu is measured first because its width sets the title's end margin. Each child's
        // top margin becomes the status bar offset.
        if (menu != null) {
            ((LayoutParams) menu.getLayoutParams()).topMargin = top;
            menu.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
            menuWidth = menu.getMeasuredWidth();
        }
        int startWidth = AndroidUtilities.dp(16);
        // The start margin is 72dp only while the back button is shown; a hidden or absent button
        // leaves 16dp.
        if (backButtonImageView != null) {
            ((LayoutParams) backButtonImageView.getLayoutParams()).topMargin = top;
            if (backButtonImageView.getVisibility() != GONE) {
                startWidth = AndroidUtilities.dp(72);
            }
        }
        LayoutParams titleParams = (LayoutParams) titleLayout.getLayoutParams();
        titleParams.topMargin = top;
        // Example in LTR with a visible back button and a 96dp menu: the left margin is 72dp and
        // the right margin 96dp. With overlay allowed and no search, the right margin drops to
        // 16dp. RTL swaps the two sides.
        int endWidth = allowOverlayTitle && !isSearchFieldVisible() ? AndroidUtilities.dp(16) : Math.max(menuWidth, AndroidUtilities.dp(16));
        titleParams.leftMargin = LocaleController.isRTL ? endWidth : startWidth;
        titleParams.rightMargin = LocaleController.isRTL ? startWidth : endWidth;
        // The search field takes the title's place, with the same margins.
        if (searchField != null) {
            LayoutParams searchParams = (LayoutParams) searchField.getLayoutParams();
            searchParams.topMargin = top;
            searchParams.leftMargin = titleParams.leftMargin;
            searchParams.rightMargin = titleParams.rightMargin;
        }

        // The height is forced to the bar plus the status bar offset, whatever the parent asks
        // for. super then measures every child again, the menu included.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(barHeight + top, MeasureSpec.EXACTLY));
    }
}
