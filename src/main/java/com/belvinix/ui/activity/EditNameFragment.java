/*
 * Lets the current user edit a single name field and saves it locally and on the server. The field
 * is prefilled from the repository's copy of the client user, falling back to the session user.
 * The edited text is stored back into lastName, while the request carries the same text as
 * firstName. Saving updates both local copies, persists the session and posts profileUpdated and
 * userUpdated with mask 16 before the request is sent, so listeners see the new name without
 * waiting for a reply.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserRepository;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.ResultCallback;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.UpdateProfileRequest;
import com.belvinix.schema.User;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

public class EditNameFragment extends BaseFragment {

    private EditText nameField;
    private View doneButton;

    @Override
    public void onPageVisible(boolean isVisible, boolean isAnimation) {
        // Focus and the keyboard are requested 100 ms later on the UI thread. nameField is checked
        // first because it is only assigned in createView.
        if (isVisible) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (nameField != null) {
                        nameField.requestFocus();
                        AndroidUtilities.showKeyboard(nameField);
                    }
                }
            }, 100);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_close);
        actionBar.setAllowOverlayTitle(true);
        actionBar.setTitle(LocaleController.getString("EditName", R.string.EditName));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 closes without saving, and id 1 is the check item created below. An empty
                // field makes the check do nothing and leaves the screen open.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (nameField.getText().length() == 0) {
                        return;
                    }
                    saveName();
                    finishFragment();
                }
            }
        });
        doneButton = actionBar.createMenu().addItemWithWidth(1, R.drawable.ic_check, AndroidUtilities.dp(56));


        LinearLayout linearLayout = new LinearLayout(context);
        fragmentView = linearLayout;
        fragmentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        nameField = new EditText(context);
        nameField.setTextSize(1, 16);
        nameField.setHintTextColor(ThemeManager.getThemeColor("windowBackgroundHintText"));
        nameField.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        nameField.setMaxLines(1);
        nameField.setLines(1);
        nameField.setSingleLine(true);
        nameField.setGravity(LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        nameField.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameField.setHint(LocaleController.getString("FirstName", R.string.FirstName));
        nameField.getBackground().setColorFilter(0xFF2979D7, PorterDuff.Mode.SRC_IN);
        AndroidUtilities.setCursorDrawable(nameField, R.drawable.field_carret_default);

        InputFilter[] inputFilters = new InputFilter[1];
        // Input is capped at 32 characters, and longer pasted text is cut by the filter.
        inputFilters[0] = new InputFilter.LengthFilter(32);
        nameField.setFilters(inputFilters);
        linearLayout.addView(nameField, LayoutHelper.createLinearMargins(-1, 48, 24, 24, 24, 0));
        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's Done action simulates a tap on the check item, so the key and the
                // toolbar button share the empty-field check and saveName.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    doneButton.performClick();
                    return true;
                }
                return false;
            }
        });

        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // Deleting inside afterTextChanged runs the watcher again, so leading spaces are
                // removed one per pass: "  Ann" becomes " Ann" and then "Ann". Spaces after the
                // first character are kept.
                if (str.length() > 0 && str.charAt(0) == ' ') {
                    s.delete(0, 1);
                }
            }
        });

        // The repository's user is preferred, and the session user is the fallback. The cursor is
        // then placed after the prefilled text.
        User serverUser = UserRepository.getInstance().getUser(Session.getClientUserId());
        if (serverUser == null) {
            serverUser = Session.getCurrentUser();
        }
        if (serverUser != null) {
            nameField.setText(serverUser.lastName);
            nameField.setSelection(nameField.length());
        }

        return fragmentView;
    }

    private void saveName() {
        User user = Session.getCurrentUser();
        // Without a session user, nothing is saved or sent.
        if (user == null || nameField.getText() == null) {
            return;
        }

        String newName = nameField.getText().toString();
        // The comparison uses the session user's lastName. An unchanged name sends nothing, while
        // a null lastName always counts as changed.
        if (user.lastName != null && user.lastName.equals(newName)) {
            return;
        }

        UpdateProfileRequest req = new UpdateProfileRequest();
        req.flags = 1;
        req.firstName = newName;

        // The session user and, when cached, the repository user both take the new name before
        // saveSession(true) writes the session.
        user.lastName = newName;
        User serverUser = UserRepository.getInstance().getUser(Session.getClientUserId());
        if (serverUser != null) {
            serverUser.lastName = req.firstName;
        }
        Session.saveSession(true);

        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.profileUpdated);
        // Mask 16 has the 0x10 bit that BlockedUsersFragment checks, so its visible rows refresh.
        NotificationCenter.getGlobalInstance().postNotificationName(NotificationCenter.userUpdated, 16);

        // The reply is not used, so the local copies changed above keep the new name whatever the
        // server returns.
        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(TlObject result, StatusNotice error) {
            }
        });
    }
}
