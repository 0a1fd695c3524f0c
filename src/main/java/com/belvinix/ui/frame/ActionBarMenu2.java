/*
 * Implements one action bar item as a FrameLayout holding a centred ImageView tinted with the
 * bar's item colour. A click takes one of three paths, checked in order: open the search field,
 * show a PopupMenu built from the sub item lists, or report the item's own id to the parent menu.
 * The search EditText is built once and handed to the ActionBar. openSearch and closeSearch toggle
 * the field, notify the menu so that every item is hidden or shown, and call the listener. While
 * hidden, an item measures to zero width, draws nothing and refuses touches.
 */
package com.belvinix.ui.frame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

/**
 * One item of an ActionBarMenu: an icon that reports its id, opens a popup of sub items, or, as a
 * search field, opens a text field in the bar. This is the one implementation of the item;
 * ActionBarMenuItem2 and ActionBarMenuItem are the names addItem's result is also held by.
 */
public class ActionBarMenu2 extends FrameLayout {

    /**
     * Events of a search item. The text change is reported as onTextChanged, which passes it on
     * to onSearchTextChanged, so either name may be overridden.
     */
    public static abstract class ActionBarMenuListener {
        public void onSearchExpand() {
        }

        public void onSearchCollapse() {
        }

        public void onTextChanged(EditText editText) {
            // A subclass that overrides this without calling super stops onSearchTextChanged from
            // being called.
            onSearchTextChanged(editText);
        }

        public void onSearchTextChanged(EditText editText) {
        }
    }

    private final ActionBarMenu parentMenu;
    private final int id;
    private final ImageView iconView;
    /**
     * Parallel to subItemTexts, index by index; both stay null until the first addSubItem.
     */
    private ArrayList<Integer> subItemIds;
    private ArrayList<String> subItemTexts;

    private boolean isSearchField;
    private boolean searchExpanded;
    /**
     * Set by the parent menu while any search item is open; read by onMeasure, dispatchDraw and
     * dispatchTouchEvent.
     */
    private boolean hiddenBySearch;
    private EditText searchField;
    private ActionBarMenuListener listener;

    ActionBarMenu2(Context context, ActionBarMenu menu, int id) {
        super(context);
        parentMenu = menu;
        this.id = id;
        iconView = new ImageView(context);
        iconView.setScaleType(ImageView.ScaleType.CENTER);
        addView(iconView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ActionBar actionBar = menu.getParentActionBar();
        setIconColor(actionBar.getItemsColor());
        // A background colour of 0 leaves the item without a selector background.
        if (actionBar.getItemsBackgroundColor() != 0) {
            setBackground(AndroidUtilities.createBarSelectorDrawable(actionBar.getItemsBackgroundColor(), false));
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClick();
            }
        });
    }

    private void onItemClick() {
        if (isSearchField) {
            openSearch();
        } else if (subItemIds != null) {
            // The popup is rebuilt from the current lists on every click, so sub items added later
            // still appear.
            PopupMenu popup = new PopupMenu(getContext(), this);
            for (int a = 0; a < subItemIds.size(); a++) {
                popup.getMenu().add(0, subItemIds.get(a), a, subItemTexts.get(a));
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // A row reports its own sub item id; the id of this item is not reported.
                    parentMenu.onItemClick(item.getItemId());
                    return true;
                }
            });
            popup.show();
        } else {
            parentMenu.onItemClick(id);
        }
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public ImageView getImageView() {
        return iconView;
    }

    void setIconColor(int color) {
        // MULTIPLY tints the icon; an opaque white color leaves the icon's own colours unchanged.
        iconView.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
    }

    /**
     * Adds a row to the popup this item opens; the row reports its own id.
     */
    public void addSubItem(int id, String text) {
        // Both lists are created together, so a non-null subItemIds means subItemTexts is non-null
        // too; a duplicate id becomes a second row.
        if (subItemIds == null) {
            subItemIds = new ArrayList<>();
            subItemTexts = new ArrayList<>();
        }
        subItemIds.add(id);
        subItemTexts.add(text);
    }

    // Search

    public void setSearchEnabled(boolean value) {
        isSearchField = value;
        if (value) {
            // Building the field here hands it to the action bar before the first open.
            getSearchField();
        }
    }

    public void setIsSearchField(boolean value) {
        setSearchEnabled(value);
    }

    public void setSearchField(boolean value) {
        setSearchEnabled(value);
    }

    boolean isSearchField() {
        return isSearchField;
    }

    boolean isSearchExpanded() {
        return searchExpanded;
    }

    public void setSearchListener(ActionBarMenuListener value) {
        listener = value;
    }

    public EditText getSearchField() {
        // Built once; later calls return the same field, so addSearchField runs at most once per
        // item.
        if (searchField == null) {
            searchField = new EditText(getContext());
            searchField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            searchField.setTextColor(ThemeManager.getThemeColor("actionBarDefaultSearch"));
            searchField.setHintTextColor(ThemeManager.getThemeColor("actionBarDefaultSearchPlaceholder"));
            searchField.setSingleLine(true);
            searchField.setBackground(null);
            searchField.setPadding(0, 0, 0, 0);
            // The text is right-aligned when LocaleController reports a right-to-left locale at
            // the time the field is built.
            searchField.setGravity(Gravity.CENTER_VERTICAL | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT));
            searchField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            searchField.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // This runs after every edit, including the clearing in closeSearch, and reads
                    // the listener each time, so a listener set later still gets changes.
                    if (listener != null) {
                        listener.onTextChanged(searchField);
                    }
                }
            });
            parentMenu.getParentActionBar().addSearchField(searchField);
        }
        return searchField;
    }

    void openSearch() {
        // Opening twice, or opening an item that is not a search field, does nothing.
        if (!isSearchField || searchExpanded) {
            return;
        }
        searchExpanded = true;
        EditText field = getSearchField();
        field.setVisibility(VISIBLE);
        // The items are hidden before the field takes focus and the keyboard is requested;
        // onSearchExpand comes last, when the field is already visible.
        parentMenu.onSearchExpandedChanged(true);
        field.requestFocus();
        AndroidUtilities.showKeyboard(field);
        if (listener != null) {
            listener.onSearchExpand();
        }
    }

    /**
     * Empties the field before it closes, so listeners see the empty text first.
     */
    void closeSearch() {
        if (!searchExpanded) {
            return;
        }
        // The flag is cleared first, so a call made from the callbacks below returns early.
        searchExpanded = false;
        AndroidUtilities.hideKeyboard(searchField);
        searchField.setText("");
        searchField.setVisibility(GONE);
        parentMenu.onSearchExpandedChanged(false);
        if (listener != null) {
            listener.onSearchCollapse();
        }
    }

    /**
     * While a search field is open the items take no room, draw nothing and take no touches.
     */
    void setHiddenBySearch(boolean value) {
        hiddenBySearch = value;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (hiddenBySearch) {
            // An exact zero width makes the item take no room in the row; its height still follows
            // the parent.
            super.onMeasure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), heightMeasureSpec);
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!hiddenBySearch) {
            super.dispatchDraw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false reports the touch as not handled, and the click listener is never
        // reached.
        return !hiddenBySearch && super.dispatchTouchEvent(event);
    }
}
