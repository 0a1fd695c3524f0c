/*
 * Builds a scrollable list of checkboxes from the ids passed in plus the current contacts. Each
 * toggle edits the fragment's own copy of the picked ids. Done passes that same list to the
 * listener, if one is set, and closes the screen. The back arrow closes it without reporting
 * anything. The listener must be set before Done is tapped, or the picks are lost.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ContactsController;
import com.belvinix.LocaleController;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.ContactEntry;
import com.belvinix.schema.User;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

/**
 * Picks users: the account's contacts and the users already picked, one checkable row each. Done
 * hands the picked ids to the listener and closes the screen.
 */
public class UserSelectionFragment extends BaseFragment {

    public interface UserSelectionListener {
        void onSelected(ArrayList<Integer> selected, boolean hasVideo);
    }

    /**
     * Menu id for the check icon, kept apart from the -1 that the back arrow reports.
     */
    private static final int done_button = 1;

    /**
     * The fragment's own list. Toggles edit it, and Done hands this same object to the listener.
     */
    private final ArrayList<Integer> selectedIds;
    private UserSelectionListener listener;

    public UserSelectionFragment(ArrayList<Integer> selected) {
        super();
        // Copying keeps the caller's list unchanged by toggles. Null starts with nobody picked.
        selectedIds = selected != null ? new ArrayList<>(selected) : new ArrayList<>();
    }

    public void setSelectionListener(UserSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("ManageUsers", R.string.ManageUsers));
        actionBar.createMenu().addItem(done_button, R.drawable.ic_check);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == done_button) {
                    if (listener != null) {
                        // This screen always reports hasVideo as false.
                        listener.onSelected(selectedIds, false);
                    }
                    finishFragment();
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeManager.getColor("windowBackground"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        // Picked ids come first in their given order, then any contacts not already among them.
        // For example, picked [5] and contacts [3, 5] give rows 5 then 3, with 5 checked.
        ArrayList<Integer> userIds = new ArrayList<>(selectedIds);
        for (ContactEntry contact : ContactsController.getInstance().getContacts()) {
            if (!userIds.contains(contact.userId)) {
                userIds.add(contact.userId);
            }
        }
        for (int userId : userIds) {
            User user = UserRepository.getInstance().getUser(userId);
            CheckBox row = new CheckBox(context);
            // A user missing from the repository is shown by its numeric id.
            row.setText(user != null ? UserObjects.getUserName(user) : String.valueOf(userId));
            row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            row.setTextColor(ThemeManager.getColor("windowBackgroundPrimaryText"));
            row.setChecked(selectedIds.contains(userId));
            row.setOnCheckedChangeListener((button, checked) -> {
                // Removing first and adding back on check keeps each id in the list at most once,
                // and unchecking only removes it. Integer.valueOf makes remove drop the value
                // rather than an index.
                selectedIds.remove(Integer.valueOf(userId));
                if (checked) {
                    selectedIds.add(userId);
                }
            });
            row.setPadding(AndroidUtilities.dp(8), 0, 0, 0);
            layout.addView(row, LayoutHelper.createLinear(-1, 48, 16, 0, 16, 0));
        }

        fragmentView = scrollView;
        return fragmentView;
    }
}
