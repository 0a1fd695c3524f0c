/*
 * Shows a form for entering an email address, checks the address on every keystroke and, once a
 * well-formed address is submitted, requests a verification code and opens
 * VerificationCodeFragment with that address. onFragmentCreate reads the "change" argument before
 * createView runs, and that flag picks the action bar title and the heading. validateEmailInput is
 * driven by the field's text watcher and updates the field tint, the warning icon, the warning
 * text and the continue button's background together. The continue button checks the address again
 * on its own, so the keyboard's Done action and a tap take the same path.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.VerificationController;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

public class ChangeEmailFragment extends BaseFragment {

    private EditText emailField;
    private TextView warningView;
    private Button continueButton;

    /**
     * True when the "change" argument was set, which chooses the edit wording over the add wording
     * for both titles; it is read in onFragmentCreate, so it is ready before createView uses it.
     */
    private boolean changeMode;

    public ChangeEmailFragment(Bundle arg) {
        super(arg);
    }

    private void validateEmailInput() {
        // The text watcher is attached before warningView and continueButton are created, so this
        // guard skips any call made while the layout is still being built.
        if (continueButton == null) {
            return;
        }
        Drawable backgroundDrawable = continueButton.getBackground();
        CharSequence s = AndroidUtilities.getTrimmedText(emailField.getText());
        int color;
        int lastEmailStatus;
        // An empty field counts as neutral, not invalid, so clearing the field hides the warning
        // instead of showing it.
        if (s.length() == 0) {
            color = ThemeManager.getThemeColor("windowBackgroundHeaderText");
            lastEmailStatus = 1;
        } else if (android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches()) {
            color = ThemeManager.getThemeColor("windowBackgroundHeaderText");
            lastEmailStatus = 2;
        } else {
            color = ThemeManager.getThemeColor("windowBackgroundWarningText");
            lastEmailStatus = 0;
        }
        // States 1 and 2 both remove the warning icon and hide the message; INVISIBLE keeps the
        // message's space in the layout, so the views below it do not shift when it toggles.
        if (lastEmailStatus > 0) {
            emailField.setCompoundDrawables(null, null, null, null);
            emailField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            warningView.setVisibility(View.INVISIBLE);
        } else {
            emailField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_warning, 0);
            emailField.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            warningView.setVisibility(View.VISIBLE);
        }

        // The button tag records whether the forward transition has run: it is set to 1 after
        // startTransition and cleared after reverseTransition. Without it each keystroke on a
        // valid address would restart the fade, and each invalid keystroke would reverse a
        // transition that was never started.
        if (backgroundDrawable instanceof TransitionDrawable) {
            if (lastEmailStatus == 2) {
                if (continueButton.getTag() == null) {
                    ((TransitionDrawable) backgroundDrawable).startTransition(100);
                    continueButton.setTag(1);
                }
            } else {
                if (continueButton.getTag() != null) {
                    ((TransitionDrawable) backgroundDrawable).reverseTransition(100);
                    continueButton.setTag(null);
                }
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Clearing the text fires the text watcher, which runs validateEmailInput and returns the
        // field and the button to their empty state for the next showing.
        emailField.setText(null);
        // Undoes the requestAdjustResize made in onShow.
        AndroidUtilities.removeAdjustResize(getParentActivity(), contentView);
    }

    @Override
    protected void onTransitionFinished(boolean appear, boolean backward) {
        super.onTransitionFinished(appear, backward);
        // Focus and the keyboard wait until the entry animation ends, and the keyboard is shown
        // only when requestFocus succeeds.
        if (appear) {
            if (emailField != null && emailField.requestFocus()) {
                AndroidUtilities.showKeyboard(emailField);
            }
        }
    }

    @Override
    public View createView(Context context) {
        fragmentView = new FrameLayout(context);
        // Returning true consumes touches on the root that no child handles, so they do not reach
        // whatever lies beneath this fragment.
        fragmentView.setOnTouchListener((v, event) -> true);

        FrameLayout frameLayout = (FrameLayout) fragmentView;

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString(
                changeMode ? "AccountChangeEmailEditTitle" : "AccountChangeEmailTitle",
                changeMode ? R.string.AccountChangeEmailEditTitle : R.string.AccountChangeEmailTitle
        ));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setFillViewport(true);
        frameLayout.addView(scrollView, LayoutHelper.createLinear(-1, -1.0F));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(linearLayout, LayoutHelper.createFrame(-1, -2, Gravity.TOP | Gravity.LEFT));

        TextView titleView = new TextView(context);
        titleView.setText(LocaleController.getString(
                changeMode ? "ChangeEmail" : "AddEmailTitle",
                changeMode ? R.string.ChangeEmail : R.string.AddEmailTitle
        ));
        titleView.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setGravity(Gravity.CENTER);
        linearLayout.addView(titleView, LayoutHelper.createFrame(-2, -2, Gravity.CENTER_HORIZONTAL, 16, 24, 16, 0));

        emailField = new EditText(context);
        emailField.setMaxLines(1);
        emailField.setSingleLine();
        emailField.setEms(15);
        emailField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emailField.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        emailField.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        emailField.setHintTextColor(ThemeManager.getThemeColor("windowBackgroundHintText"));
        emailField.setHint(LocaleController.getString("Email", R.string.Email));
        emailField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        emailField.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(14), AndroidUtilities.dp(4), AndroidUtilities.dp(14));
        AndroidUtilities.setCursorDrawable(emailField, R.drawable.field_carret_default);
        linearLayout.addView(emailField, LayoutHelper.createFrame(-1, 48, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 40, 16, 40, 0));

        // Starts with the same neutral tint that validateEmailInput applies for empty and valid
        // input.
        emailField.getBackground().setColorFilter(ThemeManager.getThemeColor("windowBackgroundHeaderText"), PorterDuff.Mode.SRC_IN);
        emailField.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateEmailInput();
            }
            @Override public void afterTextChanged(Editable s) {}
        });
        emailField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done runs the button's click handler, so validation and submission stay in one
                // place.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    continueButton.performClick();
                    return true;
                }
                return false;
            }
        });

        warningView = new TextView(context);
        warningView.setVisibility(View.INVISIBLE);
        warningView.setText(LocaleController.getString("IncorrectEmail", R.string.IncorrectEmail));
        warningView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        warningView.setTextColor(ThemeManager.getThemeColor("windowBackgroundWarningText"));
        linearLayout.addView(warningView, LayoutHelper.createFrame(-1, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 44, 0, 40, 0));

        // The weight-1 spacer takes the leftover height, which pushes the continue button to the
        // bottom; setFillViewport lets the column fill the whole screen height.
        View space = new View(context);
        linearLayout.addView(space, LayoutHelper.createLinear(-2, 0, 1.0f, Gravity.BOTTOM, 0, 16, 0, 0));

        continueButton = new Button(context);
        continueButton.setBackgroundResource(R.drawable.limed_spruce_mariner_transition);
        continueButton.setText(LocaleController.getString("Continue", R.string.Continue));
        continueButton.setAllCaps(true);
        continueButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        continueButton.setTypeface(AndroidUtilities.getTypeface(Typeface.BOLD));
        continueButton.setTextColor(Color.WHITE);
        continueButton.setIncludeFontPadding(false);
        linearLayout.addView(continueButton, LayoutHelper.createFrame(-1, 48, Gravity.BOTTOM, 0, 8, 0, 0));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the address again, independently of validateEmailInput, so Done or a tap
                // with an empty or malformed address only vibrates and shakes the field.
                CharSequence s = AndroidUtilities.getTrimmedText(emailField.getText());
                boolean validEmail = s.length() > 0 && android.util.Patterns.EMAIL_ADDRESS.matcher(s).matches();
                if (!validEmail) {
                    AndroidUtilities.vibrate(200L);
                    AndroidUtilities.shakeView(emailField, 2.0F);
                    return;
                }

                AndroidUtilities.hideKeyboard(emailField);
                // The code request is sent before the next screen opens, and the same text from
                // getTrimmedText goes to both.
                VerificationController.INSTANCE.requestCode(s.toString(), "change-email");

                Bundle arguments = new Bundle();
                arguments.putString("email", s.toString());
                presentFragment(new VerificationCodeFragment(arguments));
            }
        });

        return fragmentView;
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Defaults to false when the key is absent.
        changeMode = arguments.getBoolean("change", false);
        return true;
    }

    @Override
    public void onShow() {
        super.onShow();
        AndroidUtilities.requestAdjustResize(getParentActivity(), contentView);
    }
}
