/*
 * Runs a three-step sign-up screen. Step one picks a gender from two avatar columns, step two sets
 * skin tone and eye colour on that avatar, and step three collects name, age and language.
 * createView builds every view up front, and showStep only changes visibility, titles, margins and
 * the animated background for the step being shown. validateName recomputes canProceed whenever
 * the name, age or language changes, and submitSignup sends these values through AuthController.
 * On success it opens the next screen; on failure it clears the flags so the user can send again.
 * onStart must load the locale list before the language picker opens, and it subscribes to
 * connection changes, which onStop removes again.
 */
package com.belvinix.ui.activity;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.belvinix.NotificationCenter;
import com.belvinix.SpanFormatter;
import com.belvinix.EventBus;
import com.belvinix.ReferrerTracker;
import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.SessionManager;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AuthController;
import com.belvinix.model.Session;
import com.belvinix.schema.NetworkManager;
import com.belvinix.ui.components.AgePickerDialog;
import com.belvinix.ui.components.AvatarView2;
import com.belvinix.ui.components.ItemPickerDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenuItem;
import com.belvinix.ui.frame.BaseFragment;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SignupFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Current step, 1 to 3. showStep compares against it to skip repeated calls and to choose the
     * background fade direction, and onBackPressed steps down from it.
     */
    private int step = 1;
    /**
     * Skin tone and eye colour are each 1 to 6, equal to the checked toggle's index plus one. Both
     * are sent to registration and set back to 1 by resetAvatarSelection.
     */
    private int skinTone  = 1;
    private int eyesColor = 1;
    /**
     * Set to 1 by the boy column and 0 by the girl column. It also indexes avatars, so the toggle
     * listeners recolour only the avatar of the chosen gender.
     */
    private int gender    = 1;
    /**
     * 0 means no age has been picked yet. validateName requires a value above 0, and
     * updateAgeLabel shows the hint while it is 0.
     */
    private int age       = 0;

    /**
     * Chosen language, assigned from languages by setLanguage. It stays null until picked, which
     * keeps canProceed false; languages is filled in onStart.
     */
    private Locale locale               = null;
    private List<Locale> languages      = null;

    /**
     * Index 0 is the girl avatar and index 1 the boy avatar, matching the gender values their
     * click listeners set.
     */
    private final AvatarView2[] avatars      = new AvatarView2[2];
    private final ToggleButton[] skinToggles       = new ToggleButton[6];
    private final ToggleButton[] eyesToggles       = new ToggleButton[6];
    /**
     * Four cross-fades built in createView. Entries 0 and 2 fade into the boy or girl step-two
     * background, and entries 1 and 3 fade back to the primary pattern.
     */
    private final TransitionDrawable[] backgroundTransitions = new TransitionDrawable[4];

    private LinearLayout   girlColumn;
    private LinearLayout   boyColumn;
    private Button         girlButton;
    private Button         boyButton;
    private FrameLayout    skinPanel;
    private FrameLayout    nameForm;
    private Button         nextButton;
    private TextView       agreeText;
    private EditText       nameInput;
    private TextView       ageInput;
    private TextView       titleView;
    private TextView       subtitleView;
    private TextView       languageInput;
    private ProgressBar    progressBar;
    private LinearLayout   genderRow;
    private ActionBarMenuItem checkButton;

    /**
     * loading mirrors the progress bar's visibility. submitting becomes true when a registration
     * is sent and is cleared only by a failed reply. canProceed holds the last result of
     * validateName.
     */
    private boolean loading   = false;
    private boolean submitting  = false;
    private boolean canProceed = false;

    /**
     * Trimmed name from the last validateName run; it is null before the first run.
     */
    private String name;

    /**
     * Recomputes the name, its field state and canProceed. It runs on every text change and after
     * each age or language change, so the check item's enabled state always comes from here.
     */
    private void validateName() {
        if(nameInput == null) {
            return;
        }

        // Trimming means a name made only of spaces counts as empty.
        name = nameInput.getText().toString().trim();
        int length = name.length();

        // A non-empty name shows the done icon (state 1); an empty one drops any icon and returns
        // to the plain tint (state 2).
        if (length > 0) {
            setNameState(1);
        } else {
            setNameState(2);
        }

        // All three inputs are required. For example, name "Ann" with age 25 but no language still
        // leaves canProceed false.
        canProceed = length > 0 && age > 0 && locale != null;
        setNextEnabled(canProceed);
    }

    /**
     * Changes the visible step by toggling views built in createView; nothing is added or removed.
     * A request for the current step is ignored, and step is updated only at the end, so the
     * branches can still read the previous step.
     */
    private void showStep(int number) {
        if (step == number) return;

        Activity activity = getParentActivity();
        int classGuid = this.classGuid;

        // Only step three, with its text fields, asks the window to resize around the keyboard;
        // every other step removes that mode.
        if (number == 3) {
            AndroidUtilities.requestAdjustResize(activity, classGuid);
        } else {
            AndroidUtilities.removeAdjustResize(activity, classGuid);
        }

        boolean isBoy = gender == 1;

        switch (number) {

            // The default branch covers step one and any other number. Coming back from step two,
            // a boy gets transition 1 (dark pattern to primary) and a girl gets transition 3
            // (accent to primary).
            default -> {
                if (step == 2) {
                    TransitionDrawable transition = backgroundTransitions[isBoy
                            ? 1
                            : 3
                    ];
                    rootView.setBackground(transition);
                    transition.startTransition(250);
                }

                // Hide step two and three elements
                checkButton.setVisibility(View.INVISIBLE);
                nextButton.setVisibility(View.INVISIBLE);
                skinPanel.setVisibility(View.INVISIBLE);
                nameForm.setVisibility(View.INVISIBLE);
                agreeText.setVisibility(View.INVISIBLE);

                // Show step one elements
                genderRow.setVisibility(View.VISIBLE);
                girlButton.setVisibility(View.VISIBLE);
                boyButton.setVisibility(View.VISIBLE);
                girlColumn.setVisibility(View.VISIBLE);
                boyColumn.setVisibility(View.VISIBLE);

                titleView.setText(LocaleController.getString("SignupFirstStepTitle", R.string.SignupFirstStepTitle));
                subtitleView.setText(LocaleController.getString("SignupFirstStepSubtitle", R.string.SignupFirstStepSubtitle));

                // Restores the step-one offset of 143 dp, the same top margin genderRow gets in
                // createView, converted to pixels.
                int topMargin = (int)TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        143,
                        getParentActivity().getResources().getDisplayMetrics()
                );

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) genderRow
                        .getLayoutParams();
                layoutParams.setMargins(0, topMargin, 0, 0);
                genderRow.setLayoutParams(layoutParams);

                // Clears any skin and eye choice from step two, so entering step two again starts
                // at tone 1 and colour 1 on both avatars.
                resetAvatarSelection();
            }

            case 2 -> {
                // The background fades only when arriving from step one; returning from step three
                // keeps the background step two already set. A boy gets transition 0 (primary to
                // dark), a girl transition 2 (primary to accent).
                if (step == 1) {
                    TransitionDrawable transition = backgroundTransitions[isBoy
                            ? 0
                            : 2
                    ];
                    rootView.setBackground(transition);
                    transition.startTransition(250);
                }

                // Hide step one and three elements
                checkButton.setVisibility(View.INVISIBLE);
                girlButton.setVisibility(View.INVISIBLE);
                boyButton.setVisibility(View.INVISIBLE);
                nameForm.setVisibility(View.INVISIBLE);
                agreeText.setVisibility(View.INVISIBLE);

                // Show step two elements
                genderRow.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.VISIBLE);
                skinPanel.setVisibility(View.VISIBLE);

                titleView.setText(LocaleController.getString("SignupSecondStepTitle", R.string.SignupSecondStepTitle));
                subtitleView.setText(LocaleController.getString("SignupSecondStepSubtitle", R.string.SignupSecondStepSubtitle));

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) genderRow.getLayoutParams();
                // Step two moves the avatar row up from 143 dp to 96 dp, leaving room for the skin
                // panel below it.
                layoutParams.setMargins(0, AndroidUtilities.dp(96), 0, 0);
                genderRow.setLayoutParams(layoutParams);


                // Only the chosen gender's column stays in the row. GONE takes the other column
                // out of layout, so the centred row re-centres the remaining avatar and its
                // LayoutTransition animates the change.
                if (isBoy) {
                    girlColumn.setVisibility(View.GONE);
                    boyColumn.setVisibility(View.VISIBLE);
                } else {
                    girlColumn.setVisibility(View.VISIBLE);
                    boyColumn.setVisibility(View.GONE);
                }
            }

            // The avatar row is hidden here, but each column keeps the visibility step two gave
            // it, so going back to step two shows the same avatar.
            case 3 -> {

                nextButton.setVisibility(View.INVISIBLE);
                skinPanel.setVisibility(View.INVISIBLE);
                genderRow.setVisibility(View.INVISIBLE);
                girlButton.setVisibility(View.INVISIBLE);
                boyButton.setVisibility(View.INVISIBLE);

                checkButton.setVisibility(View.VISIBLE);
                nameForm.setVisibility(View.VISIBLE);
                agreeText.setVisibility(View.VISIBLE);

                titleView.setText(LocaleController.getString("SignupThirdStepTitle", R.string.SignupThirdStepTitle));
                subtitleView.setText(LocaleController.getString("SignupThirdStepSubtitle", R.string.SignupThirdStepSubtitle));

                // The keyboard opens only if the name field actually took focus.
                if (nameInput.requestFocus()) {
                    AndroidUtilities.showKeyboard(nameInput);
                }

                // Refreshes the check item right away, because age and language may still be set
                // from an earlier visit to this step.
                validateName();
            }
        }

        step = number;
    }

    /**
     * Opens the age dialog at the current age, or at 9 when none is set. The dialog reports the
     * choice through setAge.
     */
    private void showAgePicker(Context context, View view) {
        int currentAge = age > 0 ? age : 9;
        AgePickerDialog pickerDialog = new AgePickerDialog(context, currentAge, this::setAge);
        showDialog(pickerDialog.create());
    }

    /**
     * Lists the display names of all loaded locales in a single-choice dialog. The preselected row
     * is the one whose Locale is the same object as the current choice, and row 0 when nothing
     * matches.
     */
    private void showLanguagePicker(Context context, View view) {

        List<String> items = new ArrayList<>();

        int selectedIndex = 0;

        // languages comes from onStart; before that it is null.
        for(Locale locale : languages) {
            items.add(SpanFormatter.capitalize(locale.getDisplayLanguage()));

            if(locale == this.locale) {
                selectedIndex = languages.indexOf(locale);
            }
        }

        ItemPickerDialog pickerDialog = new ItemPickerDialog(
                context,
                LocaleController.getString("Language", R.string.Language),
                items,
                selectedIndex
        );

        pickerDialog.setOnItemSelectedListener((index) -> setLanguage(index));

        showDialog(pickerDialog.create());
    }

    /**
     * Returns Unit so it fits the Kotlin Function1 the age dialog takes as this::setAge; the value
     * returned is null.
     */
    private Unit setAge(Integer value) {
        age = value;
        updateAgeLabel();
        validateName();

        return null;
    }

    /**
     * index is the dialog row, and rows were built in the same order as languages.
     */
    private void setLanguage(int index) {
        locale = languages.get(index);

        updateLanguageLabel();
        validateName();
    }

    /**
     * Sends the registration only when every field is valid and no request is under way. Otherwise
     * it shakes the first missing field.
     */
    private void submitSignup() {

        if(!canProceed || loading || submitting) {
            // Checks name, then age, then language. When all three are filled, only loading or
            // submitting caused the block, so it returns without feedback. For example, name "Ann"
            // with age 0 shakes the age field.
            TextView focusedView =
                name.length() == 0 ? nameInput :
                    age < 1 ? ageInput : locale == null
                        ? languageInput
                    : null;

            if (focusedView == null) {
                return;
            }

            AndroidUtilities.shakeView(focusedView, 2);

            return;
        }

        // Both flags are set before the request, so a second tap or Done press stops at the guard
        // above.
        submitting = true;
        showLoading();

        // Sends the chosen values. Language goes as the locale's language code, such as "en" for
        // English, not its display name.
        AuthController.INSTANCE.registration(
                name,
                gender,
                eyesColor,
                skinTone,
                age,
                locale.getLanguage(),
        new Function1<Session, Unit>() {

            // The callback holds the fragment only weakly, so a pending request does not keep a
            // closed fragment reachable. A cleared reference or a missing activity turns the reply
            // into a no-op.
            private final WeakReference<SignupFragment>
            activityRef = new WeakReference<>(SignupFragment.this);

            @Override
            public Unit invoke(Session session) {

                SignupFragment instance = activityRef.get();

                if(instance != null && instance.parentActivity != null) {
                    // A non-null session means success. The user is stored, the registration event
                    // is dispatched and the next screen is presented; loading and submitting stay
                    // set on this path.
                    if(session != null) {
                        SessionManager.getInstance().applyUser(session);

                        EventBus.getInstance()
                                .dispatch(EventBus.USER_REGISTERED, session.getUser());

                        ReferrerTracker.start(getParentActivity());

                        instance.presentFragment(new RoomOpenActivity(), true);

                    } else {
                        // Clears the flags so the user can send again, and puts the name field into
                        // the warning state.
                        instance.submitting = false;
                        instance.hideLoading();
                        instance.setNameState(0);
                    }
                }

                return null;
            }
        }
        );
    }

    /**
     * Renders the localized agreement string as HTML with white links, made tappable by
     * LinkMovementMethod. Android N and later take the mode flag; earlier releases use the
     * one-argument call.
     */
    private void setupAgreeText() {
        agreeText.setLinkTextColor(Color.WHITE);

        String agreeHtml = LocaleController.getString("AgreeText", R.string.AgreeText);

        Spanned spanned = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                ? Html.fromHtml(agreeHtml, Html.FROM_HTML_MODE_LEGACY)
                : Html.fromHtml(agreeHtml);

        agreeText.setMovementMethod(LinkMovementMethod.getInstance());
        agreeText.setText(spanned);
    }

    /**
     * Order matters, because a toggle listener re-checks a toggle being unchecked when its value
     * equals the stored choice. With skinTone already 1, unchecking a checked toggle 0 re-checks
     * it at once; if it was unchecked, the explicit check after the loop selects it. Either way
     * only the first toggle ends checked, and eyes behave the same.
     */
    private void resetAvatarSelection() {
        int defaultSkin = 1;
        eyesColor = defaultSkin;
        skinTone = defaultSkin;

        for (ToggleButton skin : skinToggles) skin.setChecked(false);
        skinToggles[0].setChecked(true);

        for (ToggleButton eyes : eyesToggles) eyes.setChecked(false);
        eyesToggles[0].setChecked(true);

        // Both avatars are reset because the toggle listeners only ever recolour avatars[gender].
        avatars[1].setEyesColor(defaultSkin);
        avatars[1].setSkinColor(defaultSkin);

        avatars[0].setEyesColor(defaultSkin);
        avatars[0].setSkinColor(defaultSkin);
    }

    /**
     * The icon's enabled look follows enabled directly. The item itself stays clickable unless
     * loading is true and enabled is false, so taps while the form is invalid still reach
     * submitSignup, which shakes the missing field.
     */
    private void setNextEnabled(boolean enabled) {
        if(checkButton == null) {
            return;
        }

        checkButton.setEnabled(!loading || enabled);
        checkButton.getImageView().setEnabled(enabled);
    }

    /**
     * State 2 is plain, state 1 shows the done icon, and any other value shows the warning icon;
     * the failed registration passes 0. The icon sits on the right, or on the left when
     * LocaleController.isRTL is set, and each state tints the field background with SRC_IN.
     */
    private void setNameState(int status) {
        if (status == 2) {
            nameInput.getBackground().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
            nameInput.setCompoundDrawables(null, null, null, null);
        } else {

            if (status == 1) {
                nameInput.setCompoundDrawablesWithIntrinsicBounds(LocaleController.isRTL ? R.drawable.ic_done : 0,
                        0,
                        LocaleController.isRTL ? 0 : R.drawable.ic_done,
                        0
                );

                nameInput.getBackground().setColorFilter(-9979069, PorterDuff.Mode.SRC_IN);

            } else {

                nameInput.setCompoundDrawablesWithIntrinsicBounds(LocaleController.isRTL ? R.drawable.ic_warning : 0,
                        0,
                        LocaleController.isRTL ? 0 : R.drawable.ic_warning,
                        0
                );

                nameInput.getBackground().setColorFilter(-833699, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * showLoading and hideLoading are both idempotent, so loading always matches whether the
     * progress bar is visible.
     */
    private void showLoading() {
        if(loading) {
            return;
        }

        loading = true;
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        if(!loading) {
            return;
        }

        loading = false;
        progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Null text lets the hint show. For example, age 25 shows the localized age label followed by
     * ": 25".
     */
    private void updateAgeLabel() {
        if(ageInput == null) {
            return;
        }

        ageInput.setText(age < 1
                ? null
                : LocaleController.getString("Age", R.string.Age) + ": " + age
        );
    }

    /**
     * Shows the chosen language's name as rendered in the default locale, capitalized, or the hint
     * when none is chosen.
     */
    private void updateLanguageLabel() {
        if(languageInput == null) {
            return;
        }

        languageInput.setText(locale == null
                ? null
                : SpanFormatter.capitalize(locale.getDisplayLanguage())
        );
    }

    /**
     * Builds the whole three-step view tree at once. Views for steps two and three start hidden
     * and the check item starts GONE, so the first showStep call only has to switch visibility.
     */
    @Override
    public View createView(Context context) {

        Drawable patternPrimary = ContextCompat.getDrawable(context, R.drawable.primary_pattern);
        Drawable patternPrimaryDark = ContextCompat.getDrawable(context, R.drawable.primary_dark_pattern);
        Drawable patternAccent = ContextCompat.getDrawable(context, R.drawable.accent_pattern);

        // Each pair is a cross-fade that showStep plays with startTransition. The forward fades
        // start from the primary pattern set as the root background below, and the backward fades
        // end on it.
        backgroundTransitions[0] = new TransitionDrawable(new Drawable[]{
                patternPrimary,
                patternPrimaryDark
        });

        backgroundTransitions[1] = new TransitionDrawable(new Drawable[]{
                patternPrimaryDark,
                patternPrimary
        });

        backgroundTransitions[2] = new TransitionDrawable(new Drawable[]{
                patternPrimary,
                patternAccent
        });

        backgroundTransitions[3] = new TransitionDrawable(new Drawable[]{
                patternAccent,
                patternPrimary
        });

        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setCastShadows(false);
        actionBar.setAddToContainer(false);
        actionBar.setItemsColor(-1);
        actionBar.setItemsBackgroundColor(0x4D000000);
        actionBar.setBackgroundResource(R.drawable.transparent);
        // Item id -1 is the back arrow and goes through onBackPressed, so it walks back one step.
        // Id 1 is the check item added below and sends the form.
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    onBackPressed();
                } else if (id == 1) {
                    submitSignup();
                }
            }
        });

        checkButton = actionBar.createMenu().addItem(1, R.drawable.check_button);
        checkButton.setVisibility(View.GONE);

        rootView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) rootView;
        frameLayout.setBackgroundResource(R.drawable.primary_pattern);

        ViewGroup.LayoutParams layoutParams;
        // The action bar is placed inside this frame, over the patterned background, before the
        // other views.
        frameLayout.addView(actionBar);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0F);
        titleView.setTextColor(-1);
        titleView.setTypeface(AndroidUtilities.getTypeface(1));
        titleView.setText(LocaleController.getString("SignupFirstStepTitle", R.string.SignupFirstStepTitle));

        frameLayout.addView(titleView, LayoutHelper.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0.0F, 73.0F, 0.0F, 0.0F));

        subtitleView = new TextView(context);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        subtitleView.setTextColor(-1);
        subtitleView.setAlpha(0.5F);
        subtitleView.setText(LocaleController.getString("SignupFirstStepSubtitle", R.string.SignupFirstStepSubtitle));

        frameLayout.addView(subtitleView, LayoutHelper.createFrame(-2, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0.0F, 103.0F, 0.0F, 0.0F));

        genderRow = new LinearLayout(context);
        genderRow.setOrientation(LinearLayout.HORIZONTAL);
        genderRow.setClipChildren(false);
        genderRow.setGravity(Gravity.CENTER);
        genderRow.setLayoutTransition(new LayoutTransition());

        // The 143 dp top margin here is the step-one position that showStep restores.
        frameLayout.addView(genderRow, LayoutHelper.createFrame(-1, -2, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0.0F, 143.0F, 0.0F, 0.0F));

        boyColumn = new LinearLayout(context);
        boyColumn.setOrientation(LinearLayout.VERTICAL);
        boyColumn.setClipChildren(false);

        layoutParams = LayoutHelper.createLinear(-2, -2, -10.0F, 5.0F, -10.0F, 0.0F);
        genderRow.addView(boyColumn, layoutParams);

        // Avatar size in dp is the screen width divided by 1.8, with height 1.4 times the width.
        // For example, a screen 411 dp wide gives 228 by 319 dp.
        int width = Math.round(AndroidUtilities.displaySize.x / AndroidUtilities.density / 1.8F);
        int height = Math.round(width * 1.4F);

        avatars[1] = new AvatarView2(context);
        avatars[1].setGender(1);
        avatars[1].rebuild();
        boyColumn.addView(avatars[1], LayoutHelper.createLinear(width, height, 0.0F, 0.0F, 0.0F, 0.0F));

        // Tapping the avatar or the button under it selects that gender and opens step two. The
        // girl column mirrors this with gender 0.
        avatars[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                showStep(2);
            }
        });

        boyButton = new Button(context);
        boyButton.setBackgroundResource(R.drawable.primary_dark_button);
        boyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        boyButton.setTextColor(-1);
        boyButton.setAllCaps(true);
        boyButton.setTypeface(AndroidUtilities.getTypeface(1));
        boyButton.setText(LocaleController.getString("IamBoy", R.string.IamBoy));
        boyButton.setPadding(0, 0, 0, 0);

        boyColumn.addView(boyButton, LayoutHelper.createLinear(120, 36, Gravity.CENTER_HORIZONTAL, 0, 36, 0, 10));

        boyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 1;
                showStep(2);
            }
        });

        girlColumn = new LinearLayout(context);
        girlColumn.setOrientation(LinearLayout.VERTICAL);
        girlColumn.setClipChildren(false);

        layoutParams = LayoutHelper.createLinear(-2, -2, -10.0F, 5.0F, -10.0F, 0.0F);
        genderRow.addView(girlColumn, layoutParams);

        avatars[0] = new AvatarView2(context);
        avatars[0].setGender(0);
        avatars[0].rebuild();
        girlColumn.addView(avatars[0], LayoutHelper.createLinear(width, height, 0.0F, 0.0F, 0.0F, 0.0F));

        avatars[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 0;
                showStep(2);
            }
        });

        girlButton = new Button(context);
        girlButton.setBackgroundResource(R.drawable.accent_button);
        girlButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        girlButton.setTextColor(-1);
        girlButton.setAllCaps(true);
        girlButton.setPadding(0, 0, 0, 0);
        girlButton.setTypeface(AndroidUtilities.getTypeface(1));
        girlButton.setText(LocaleController.getString("IamGirl", R.string.IamGirl));

        girlColumn.addView(girlButton, LayoutHelper.createLinear(120, 36, Gravity.CENTER_HORIZONTAL, 0, 36, 0, 10));

        girlButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gender = 0;
                showStep(2);
            }
        });

        // Step-two panel holding the skin and eye rows, anchored to the bottom of the screen.
        skinPanel = new FrameLayout(context);
        skinPanel.setVisibility(View.INVISIBLE);
        skinPanel.setLayoutTransition(new LayoutTransition());
        skinPanel.setClipChildren(false);
        skinPanel.setBackgroundResource(2131099789);

        layoutParams = LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0.0F, 0.0F, 0.0F, AndroidUtilities.scaledMargin(80));
        frameLayout.addView(skinPanel, layoutParams);

        TextView tvSkin= new TextView(context);
        tvSkin.setText(LocaleController.getString("SkinTone", R.string.SkinTone));
        tvSkin.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        tvSkin.setTextColor(-654311424);

        layoutParams = LayoutHelper.createFrame(-2, -2, Gravity.START | Gravity.TOP, 18.0F, 19.0F, 18.0F, 9.0F);
        skinPanel.addView(tvSkin, layoutParams);

        LinearLayout skinsLayout = new LinearLayout(context);
        skinsLayout.setOrientation(LinearLayout.HORIZONTAL);
        skinsLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutParams = LayoutHelper.createFrame(-1, -2, Gravity.START | Gravity.TOP, 18.0F, 48.0F, 18.0F, 9.0F);
        skinPanel.addView(skinsLayout, layoutParams);

        int[] skinDrawables = new int[] {
                R.drawable.skin_selector_1,
                R.drawable.skin_selector_2,
                R.drawable.skin_selector_3,
                R.drawable.skin_selector_4,
                R.drawable.skin_selector_5,
                R.drawable.skin_selector_6
        };

        int screenWidth = (int) (AndroidUtilities.displaySize.x / AndroidUtilities.density);
        // Each toggle's side in dp is the screen width minus the rows' 18 dp start and end margins
        // (36), a further 20, and the five 12 dp gaps (60), divided by six. For example, 411 dp
        // gives (411 - 116) / 6 = 49 dp.
        int skinSize = (screenWidth - 36 - 20 - 60) / 6;

        for(int i = 0; i < 6; i++) {
            skinToggles[i] = new ToggleButton(context, null, android.R.attr.borderlessButtonStyle);
            skinToggles[i].setBackgroundResource(skinDrawables[i]);
            skinToggles[i].setTextOff("");
            skinToggles[i].setTextOn("");

            // Only the first toggle starts checked, matching the initial value of 1. Listeners are
            // attached further down, so this does not trigger them.
            if(i == 0) {
                skinToggles[i].setChecked(true);
            }

            // Every toggle but the last gets a 12 dp end margin; the size formula above subtracts
            // these five gaps.
            layoutParams = LayoutHelper.createLinear(skinSize, skinSize, 0.0F, 0.0F, (i < 5 ? 12.0F : 0.0F), 0.0F);
            skinsLayout.addView(skinToggles[i], layoutParams);
        }

        TextView tvEyes= new TextView(context);
        tvEyes.setText(LocaleController.getString("EyesColor", R.string.EyesColor));
        tvEyes.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        tvEyes.setTextColor(-654311424);

        layoutParams = LayoutHelper.createFrame(-2, -2, Gravity.START | Gravity.TOP, 18.0F, 102.0F, 18.0F, 9.0F);
        skinPanel.addView(tvEyes, layoutParams);

        LinearLayout eyesLayout = new LinearLayout(context);
        eyesLayout.setOrientation(LinearLayout.HORIZONTAL);
        eyesLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        layoutParams = LayoutHelper.createFrame(-1, -2, Gravity.START | Gravity.TOP, 18.0F, 130.0F, 18.0F, 24.0F);
        skinPanel.addView(eyesLayout, layoutParams);

        int[] eyesDrawables = new int[] {
                R.drawable.eyes_selector_1,
                R.drawable.eyes_selector_2,
                R.drawable.eyes_selector_3,
                R.drawable.eyes_selector_4,
                R.drawable.eyes_selector_5,
                R.drawable.eyes_selector_6
        };

        for(int i = 0; i < 6; i++) {
            eyesToggles[i] = new ToggleButton(context, null, android.R.attr.borderlessButtonStyle);
            eyesToggles[i].setBackgroundResource(eyesDrawables[i]);
            eyesToggles[i].setTextOff("");
            eyesToggles[i].setTextOn("");

            if(i == 0) {
                eyesToggles[i].setChecked(true);
            }

            layoutParams = LayoutHelper.createLinear(skinSize, skinSize, 0.0F, 0.0F, (i < 5 ? 12.0F : 0.0F), 0.0F);
            eyesLayout.addView(eyesToggles[i], layoutParams);
        }

        // Makes the six skin toggles act as one choice group. Checking one stores its value,
        // recolours the chosen gender's avatar and unchecks the rest. Unchecking the active one
        // checks it back, so tapping it cannot leave none selected; unchecks from the loop do
        // nothing because their values differ.
        for(int i = 0; i < 6; ++i) {

            // Captured in each iteration so every listener keeps its own value, 1 to 6.
            int skinValue = i + 1;

            skinToggles[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {

                    if(checked) {
                        skinTone = skinValue;

                        avatars[gender].setSkinColor(skinValue);

                        for(ToggleButton btn : skinToggles) {
                            if(button != btn) {
                                btn.setChecked(false);
                            }
                        }
                    } else if(skinValue == skinTone) {
                        button.setChecked(true);
                    }
                }
            });
        }

        // Same one-choice behaviour for eye colour, storing eyesColor and recolouring the avatar's
        // eyes.
        for(int i = 0; i < 6; ++i) {

            int skinValue = i + 1;

            eyesToggles[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {

                    if(checked) {
                        eyesColor = skinValue;
                        avatars[gender].setEyesColor(skinValue);

                        for(ToggleButton btn : eyesToggles) {
                            if(button != btn) {
                                btn.setChecked(false);
                            }
                        }
                    } else if(skinValue == eyesColor) {
                        button.setChecked(true);
                    }
                }
            });
        }

        nextButton = new Button(context);
        nextButton.setVisibility(View.INVISIBLE);
        nextButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        nextButton.setTextColor(-1);
        nextButton.setAllCaps(true);
        nextButton.setBackgroundResource(R.drawable.primary_button);
        nextButton.setText(LocaleController.getString("SignupNext", R.string.SignupNext));
        nextButton.setTypeface(AndroidUtilities.getTypeface(1));
        nextButton.setPadding(AndroidUtilities.dp(16.0F), 0, AndroidUtilities.dp(16.0F), 0);

        frameLayout.addView(nextButton, LayoutHelper.createFrame(-2, 39, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0.0F, 0.0F, 0.0F, AndroidUtilities.scaledMargin(35)));

        // This is the only forward path from step two to step three.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(3);
            }
        });

        // Step-three form holding the name, age and language fields and the progress bar.
        nameForm = new FrameLayout(context);
        nameForm.setVisibility(View.INVISIBLE);

        layoutParams = LayoutHelper.createFrame(-1, -2, Gravity.TOP | Gravity.START, 16.0F, AndroidUtilities.scaledMargin(155), 16.0F, 0.0F);
        frameLayout.addView(nameForm, layoutParams);

        nameInput = new EditText(context);
        nameInput.setMaxLines(1);
        nameInput.setSingleLine();
        nameInput.setEms(15);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        nameInput.setGravity(LocaleController.isRTL
                ? Gravity.RIGHT
                : Gravity.LEFT
        );
        nameInput.setTextColor(-1);
        nameInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        nameInput.setHintTextColor(-1711276033);
        nameInput.setHint(LocaleController.getString("YourName", R.string.YourName));
        nameInput.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setPadding(AndroidUtilities.dp(4.0F), AndroidUtilities.dp(14.0F), AndroidUtilities.dp(4.0F), AndroidUtilities.dp(14.0F));

        // Limits the raw input to 32 characters; the trimmed name can be shorter.
        InputFilter[] fArray = new InputFilter[1];
        fArray[0] = new InputFilter.LengthFilter(32);
        nameInput.setFilters(fArray);

        AndroidUtilities.setCursorDrawable(nameInput, R.drawable.field_carret_white);

        layoutParams = LayoutHelper.createFrame(-1, 50, Gravity.TOP | Gravity.START);
        nameForm.addView(nameInput, layoutParams);

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                validateName();
            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();

                // Removes one leading space per pass. Deleting it edits s again, so the watcher
                // runs again and validateName sees the shorter text, until the first character is
                // no longer a space.
                if(value.length() > 0 && value.charAt(0) == ' ') {
                    s.delete(0, 1);
                }
            }
        });

        // The keyboard's Done action goes through the same guard as the check item.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if(actionId == EditorInfo.IME_ACTION_DONE) {
                    submitSignup();
                    return true;
                }

                return false;
            }
        });

        TextView placeholder1 = new TextView(context);
        placeholder1.setText(LocaleController.getString("FirstNamePlaceholder", R.string.FirstNamePlaceholder));
        placeholder1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        placeholder1.setTextColor(-1);

        // Small label under the name field, placed on the end side.
        int gravity = (LocaleController.isRTL
                ? Gravity.START
                : Gravity.END) | Gravity.TOP;

        layoutParams = LayoutHelper.createFrame(-1, 48, gravity, 4.0F, 48.0F, 4.0F, 0.0F);
        nameForm.addView(placeholder1, layoutParams);

        // Text field that opens the age dialog on tap. It draws its own 2 dp white underline along
        // the bottom, from the start padding to the width minus both paddings.
        ageInput = new AppCompatTextView(context) {

            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                paint.setColor(-1);

                canvas.drawRect(
                        getPaddingStart(),
                        getMeasuredHeight() - AndroidUtilities.dp(2F),
                        getMeasuredWidth() - getPaddingStart() - getPaddingEnd(),
                        getMeasuredHeight(),
                        paint
                );
            }
        };

        ageInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        ageInput.setGravity(LocaleController.isRTL
                ? Gravity.RIGHT
                : Gravity.LEFT
        );
        ageInput.setTextColor(-1);
        ageInput.setPadding(
                AndroidUtilities.dp(4.0F),
                AndroidUtilities.dp(8.0F),
                AndroidUtilities.dp(4.0F),
                AndroidUtilities.dp(8.0F)
        );
        ageInput.setHintTextColor(-1711276033);
        ageInput.setHint(LocaleController.getString("Age", R.string.Age));

        layoutParams = LayoutHelper.createFrame(-1, -2, Gravity.TOP | Gravity.START, 0.0F, 72.0F, 0.0F, 0.0F);
        nameForm.addView(ageInput, layoutParams);

        ageInput.setOnClickListener((view) -> {
            this.showAgePicker(context, view);
        });

        // Same underlined field for language, opening the language picker.
        languageInput = new AppCompatTextView(context) {

            private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                paint.setColor(-1);

                canvas.drawRect(
                        getPaddingStart(),
                        getMeasuredHeight() - AndroidUtilities.dp(2F),
                        getMeasuredWidth() - getPaddingStart() - getPaddingEnd(),
                        getMeasuredHeight(),
                        paint
                );
            }
        };

        languageInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
        languageInput.setGravity(LocaleController.isRTL
                ? Gravity.RIGHT
                : Gravity.LEFT
        );
        languageInput.setTextColor(-1);
        languageInput.setPadding(
                AndroidUtilities.dp(4.0F),
                AndroidUtilities.dp(8.0F),
                AndroidUtilities.dp(4.0F),
                AndroidUtilities.dp(8.0F)
        );
        languageInput.setHintTextColor(-1711276033);
        languageInput.setHint(LocaleController.getString("Language", R.string.Language));

        layoutParams = LayoutHelper.createFrame(-1, -2, Gravity.TOP | Gravity.START, 0.0F, 120.0F, 0.0F, 0.0F);
        nameForm.addView(languageInput, layoutParams);

        languageInput.setOnClickListener((view) -> {
            this.showLanguagePicker(context, view);
        });

        // Small white spinner that showLoading reveals at the top end of the name form, beside the
        // name field.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setMinimumWidth(AndroidUtilities.dp(24));
        progressBar.setMinimumHeight(AndroidUtilities.dp(24));
        progressBar.getIndeterminateDrawable().setColorFilter(-1, PorterDuff.Mode.SRC_IN);
        progressBar.setVisibility(View.INVISIBLE);

        gravity = LocaleController.isRTL
                ? Gravity.START
                : Gravity.END;

        float left = LocaleController.isRTL ? 3F : 0F;
        float right = LocaleController.isRTL ? 0F : 3F;

        nameForm.addView(progressBar, LayoutHelper.createFrame(24, 24, gravity | Gravity.TOP, left, 10F, right, 0F));

        // Agreement line for step three, pinned near the bottom and filled with links by
        // setupAgreeText.
        agreeText = new TextView(context);
        agreeText.setAlpha(0.6F);
        agreeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12.0F);
        agreeText.setGravity(LocaleController.isRTL
                ? Gravity.RIGHT
                : Gravity.LEFT
        );
        agreeText.setTextColor(-1);
        agreeText.setFocusableInTouchMode(true);
        agreeText.setGravity(Gravity.CENTER);
        agreeText.setVisibility(View.INVISIBLE);
        agreeText.setPadding(AndroidUtilities.dp(35.0F), 0, AndroidUtilities.dp(35.0F), 0);

        frameLayout.addView(agreeText, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0.0F, 0.0F, 0.0F, AndroidUtilities.scaledMargin(20)));

        setupAgreeText();
        // The check icon starts disabled, since no name, age or language is set yet.
        setNextEnabled(false);

        return this.rootView;
    }

    /**
     * Handles only connection changes. Any network state other than 3 hides the spinner; state 3
     * reruns validation to refresh the check item.
     */
    @Override
    public void onNotification(int id, Object... args) {

        if(id == NotificationCenter.connectionStateChanged) {
            if(NetworkManager.getInstance().getNetworkState() != 3) {
                hideLoading();
            } else {
                validateName();
            }
        }
    }

    /**
     * On steps two and three it moves back one step and returns false; on step one it posts
     * signupClosed and returns true. Leaving step three first hides the keyboard from whichever
     * view has focus.
     */
    @Override
    public boolean onBackPressed() {
        if(step > 1) {

            if(step == 3 && getParentActivity().getCurrentFocus() != null) {
                AndroidUtilities.hideKeyboard(getParentActivity().getCurrentFocus());
            }

            showStep(step - 1);

            return false;
        }

        NotificationCenter.getInstance().postNotificationName(NotificationCenter.signupClosed);

        return true;
    }

    /**
     * Reloads the locale list on every start and subscribes to connection changes. onStop removes
     * the same subscription, so the two calls must stay paired.
     */
    @Override
    public boolean onStart() {
        languages = AndroidUtilities.getAppLocales();

        NotificationCenter.getInstance().addObserver(
                this,
                NotificationCenter.connectionStateChanged
        );

        return true;
    }

    /**
     * Removes the observer after the base class stops.
     */
    @Override
    public void onStop() {
        super.onStop();

        NotificationCenter.getInstance().removeObserver(
                this,
                NotificationCenter.connectionStateChanged
        );
    }
}
