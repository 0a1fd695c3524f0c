/*
 * Runs a two-step email login screen: the user enters an email address, a verification code is
 * requested for it, and then the user types that code to sign in. onCreateView builds the email
 * step and a shared progress indicator, while the code step is built lazily the first time
 * setStep(2) runs. Text watchers keep the emailValid and codeEmpty flags and the Continue buttons'
 * transition backgrounds in sync, and the submit methods check those flags before calling the
 * verification and auth controllers. setStep cross-fades between the two step layouts through one
 * shared stepAnimator, and back navigation and lifecycle callbacks route through setStep or
 * focusCurrentInput.
 */
package com.belvinix.ui.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AuthController;
import com.belvinix.controllers.VerificationController;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.LoadingCell;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Keeps both steps' views as fields so listeners, the login callback and lifecycle methods can
 * reach them. codeLayout, codeInput, codeErrorText and codeButton stay null until the code step is
 * first shown.
 */
public class LoginFragment extends BaseFragment {

    /**
     * Saved in onCreateView so buildCodeLayout can create views later, after the first view pass
     * has finished.
     */
    private Context context;
    /**
     * Lives in the root layout rather than in either step, so setStep moves it by changing its top
     * margin.
     */
    private LoadingCell progressView;
    private FrameLayout loginLayout;
    private FrameLayout codeLayout;
    private Button loginButton;
    private Button codeButton;
    private EditText emailInput;
    private EditText codeInput;
    private TextView codeErrorText;

    /**
     * Trimmed email text, refreshed on every edit by updateLoginButtonState and read by
     * submitEmail and submitCode; the code step sends the address captured here, not the field's
     * current raw text.
     */
    private CharSequence email;
    private boolean emailValid = false;
    /**
     * Starts true because the code field starts empty; it must match the code button's transition
     * state, since only flips of this flag drive the background fade.
     */
    private boolean codeEmpty = true;

    /**
     * The transition currently running, if any; end listeners compare against it so a superseded
     * animation does not hide the wrong layout.
     */
    private AnimatorSet stepAnimator;
    /**
     * 1 is the email step and 2 is the code step.
     */
    private int step = 1;

    /**
     * Recomputes codeEmpty from the trimmed text and fades the button only when emptiness flips.
     * For example, typing "5" into an empty field starts the transition, typing "56" does nothing
     * more, and clearing the field reverses it, so repeated edits never stack transitions.
     */
    private void updateCodeButtonState () {
        boolean wasEmpty = codeEmpty;
        TransitionDrawable background = (TransitionDrawable) codeButton.getBackground();
        codeEmpty = TextUtils.isEmpty(AndroidUtilities.trim(codeInput.getText()).toString());
        if (background instanceof TransitionDrawable) {
            if (!codeEmpty) {
                if (wasEmpty) {
                    background.startTransition(100);
                }
            } else if (!wasEmpty) {
                background.reverseTransition(100);
            }
        }
    }

    private void updateLoginButtonState () {
        boolean wasValid = emailValid;
        Drawable background = loginButton.getBackground();
        email = AndroidUtilities.trim(emailInput.getText());
        // The length check short-circuits so empty input is rejected without running the matcher.
        emailValid = email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();

        if (background instanceof TransitionDrawable) {
            if (emailValid) {
                if (!wasValid) {
                    ((TransitionDrawable) background).startTransition(100);
                }
            } else if (wasValid) {
                ((TransitionDrawable) background).reverseTransition(100);
            }
        }
    }

    /**
     * Idempotent: a second call returns early, so the code views are created once and reused each
     * time the user returns to step 2.
     */
    private void buildCodeLayout () {
        if (codeLayout != null) {
            return;
        }
        codeLayout = new FrameLayout(context);
        // Starts hidden; setStep(2) makes it visible and animates it in. It is added to the root
        // with a 56 dp top offset, the same as loginLayout, so both steps sit below the action
        // bar.
        codeLayout.setVisibility(View.GONE);
        ((FrameLayout) getFragmentView()).addView(codeLayout, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP | Gravity.START,
                0,
                56,
                0,
                0)
        );

        LinearLayout codeContainer = new LinearLayout(context);
        codeContainer.setOrientation(LinearLayout.VERTICAL);
        // The 56 dp bottom margin keeps this column clear of the 48 dp Continue button pinned to
        // the bottom of codeLayout.
        codeLayout.addView(codeContainer, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START,
                0,
                24,
                0,
                56)
        );

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.sent_email_oval);
        imageView.setAdjustViewBounds(true);
        imageView.setMaxHeight(AndroidUtilities.dp(160));
        imageView.setMaxWidth(AndroidUtilities.dp(160));
        // Zero height with weight 1 makes the image take the column's leftover height, while
        // adjustViewBounds and the 160 dp maxima cap its size.
        codeContainer.addView(imageView, LayoutHelper.createLinear(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                0, 1.0f,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL)
        );

        codeInput = new EditText(context);
        InputFilter[] codeFilter =  new InputFilter[ 1 ];
        // Caps input at 8 characters; together with submitCode's minimum of 4, only codes of 4 to
        // 8 characters are sent.
        codeFilter[0] = new InputFilter.LengthFilter(8);
        codeInput.setFilters(codeFilter);
        codeInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        codeInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        codeInput.setGravity(LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        codeInput.setTextColor(0xffffffff);
        codeInput.setHintTextColor(0x4dffffff);
        codeInput.setHint(LocaleController.getString("EnterCode",R.string.EnterCode));
        codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(14), AndroidUtilities.dp(4), AndroidUtilities.dp(14));
        codeInput.setMaxLines(1);
        codeInput.setSingleLine();
        AndroidUtilities.setCursorDrawable(codeInput, R.drawable.field_carret_default);
        codeContainer.addView(codeInput, LayoutHelper.createLinearWithMargins(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                16, 16, 16, 0)
        );
        // Tints the field's default background with the accent color; SRC_IN keeps the drawable's
        // shape and replaces its color.
        codeInput.getBackground().setColorFilter(0xff2979d7, PorterDuff.Mode.SRC_IN);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides the WrongCode message left by a failed attempt, then updates
                // codeEmpty and the button.
                if (codeErrorText != null) {
                    codeErrorText.setVisibility(View.INVISIBLE);
                }
                updateCodeButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The keyboard's Done action submits the same way the Continue button does; other actions
        // return false and keep their default handling.
        codeInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitCode();
                return true;
            }
            return false;
        });


        codeErrorText = new TextView(context);
        codeErrorText.setTextColor(0xfff3475d);
        codeErrorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        codeErrorText.setText(LocaleController.getString("WrongCode", R.string.WrongCode));
        codeErrorText.setVisibility(View.INVISIBLE);
        codeContainer.addView(codeErrorText, LayoutHelper.createLinearWithMargins(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START,
                20, 0, 20, 0)
        );


        // Despite its name this view shows the instruction to check the email and enter the code;
        // it is never hidden.
        TextView errorText = new TextView(context);
        errorText.setTextColor(0xddffffff);
        errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        errorText.setText(LocaleController.getString("CheckEmailAndEnterCode", R.string.CheckEmailAndEnterCode));
        errorText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        codeContainer.addView(errorText, LayoutHelper.createLinearWithMargins(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                16, 24, 16, 0)
        );

        String button = LocaleController.getString("Continue", R.string.Continue);
        codeButton = new Button(context);
        codeButton.setPadding(AndroidUtilities.dp(1), 0, AndroidUtilities.dp(1), 0);
        codeButton.setText(button);
        codeButton.setTextColor(0xffffffff);
        codeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        codeButton.setAllCaps(true);
        codeButton.setTypeface(AndroidUtilities.getTypeface(1));
        // Uses the same transition drawable as the login button; updateCodeButtonState flips it
        // between its two layers.
        codeButton.setBackgroundResource(R.drawable.limed_spruce_mariner_transition);
        codeLayout.addView(codeButton, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                48,
                Gravity.BOTTOM,
                0, 0, 0, 0)
        );
        codeButton.setOnClickListener(v -> onCodeButtonClick(v));
    }

    private void onCodeButtonClick (View v) {
        submitCode();
    }

    private void onLoginButtonClick (View v) {
        submitEmail();
    }

    /**
     * Rejects the code with a shake when codeEmpty is set or the trimmed code is shorter than 4
     * characters; otherwise it shows progress, disables the button and sends the cached email and
     * the code to AuthController.
     */
    private void submitCode () {
        if (codeInput == null) {
            return;
        }
        String code = AndroidUtilities.trim(codeInput.getText()).toString();
        // For example, "123" is refused, while "1234" goes on to the request.
        if (codeEmpty || TextUtils.isEmpty(code) || code.length() < 4) {
            AndroidUtilities.delay(200);
            AndroidUtilities.shakeView(codeInput, 2);
            return;
        }
        // Disabling the button while the request runs stops duplicate submits; only the failure
        // branch of the callback enables it again.
        progressView.setVisibility(View.VISIBLE);
        codeButton.setEnabled(false);
        AndroidUtilities.hideKeyboard(codeInput);

        // Weak reference so the pending request does not keep the fragment alive
        AuthController.INSTANCE.loginByEmail(email.toString(), code, new Function1<Boolean, Unit>() {
            final WeakReference<LoginFragment> ref = new WeakReference<>(LoginFragment.this);
            @Override
            public Unit invoke(Boolean ok) {
                LoginFragment frag = ref.get();
                // Does nothing if the fragment was collected or no longer has a parentLayout, so a
                // late result cannot touch detached views.
                if (frag != null && frag.parentLayout != null) {
                    if (ok) {
                        // On success it opens RoomOpenActivity through presentFragment.
                        frag.presentFragment(new RoomOpenActivity(), true);
                    } else {
                        // Forcing codeEmpty true makes submitting the same text again shake
                        // instead of resending, until the user edits the field and the watcher
                        // recomputes the flag.
                        frag.codeEmpty = true;
                        frag.codeErrorText.setVisibility(View.VISIBLE);
                        frag.progressView.setVisibility(View.GONE);
                        frag.codeButton.setEnabled(true);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Switches between steps with a 150 ms cross-fade; calling it with the current step is a
     * no-op. Assigning a new stepAnimator makes any running one's end listener skip its work,
     * because that listener no longer matches the field.
     */
    private void setStep (int newStep) {
        if (step == newStep) {
            return;
        }
        step = newStep;
        if (step == 1) {
            // Going back to step 1 discards the email; clearing the field also fires the text
            // watcher, which recalculates email from the empty text.
            email = null;
            emailInput.setText("");
            loginButton.setEnabled(true);

            // 168 dp is the progress view's position for the email step, the same margin it is
            // created with.
            setProgressTopMargin(AndroidUtilities.dp(168));

            loginLayout.setVisibility(View.VISIBLE);

            ArrayList<Animator> list = new ArrayList<>();
            list.add(ObjectAnimator.ofFloat(loginLayout, "alpha", 1.0f));
            list.add(ObjectAnimator.ofFloat(codeLayout, "alpha", 0.0f));
            // The code layout fades out while sliding 20 dp to the right, mirroring how it enters.
            list.add(ObjectAnimator.ofFloat(codeLayout, "translationX", AndroidUtilities.dp(20f)));

            stepAnimator = new AnimatorSet();
            stepAnimator.playTogether(list);
            stepAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    // Hides the outgoing layout only if this animator is still current, then
                    // clears the field and focuses the email field, showing the keyboard only if
                    // focus succeeded.
                    if (stepAnimator != null && stepAnimator.equals(animator)) {
                        codeLayout.setVisibility(View.GONE);
                        stepAnimator = null;
                        if (emailInput.requestFocus()) {
                            AndroidUtilities.showKeyboard(emailInput);
                        }
                    }
                }
            });
            stepAnimator.setDuration(150);
            stepAnimator.start();
            // Recomputes emailValid and the login button background from the now-empty field.
            updateLoginButtonState();
        } else if (step == 2) {
            // Must run before any code view is touched below, since those fields are null until
            // the layout is built.
            buildCodeLayout();

            AndroidUtilities.hideKeyboard(emailInput);

            loginButton.setEnabled(false);
            codeErrorText.setVisibility(View.INVISIBLE);
            // Clearing the code fires the watcher, which hides the error text and resets codeEmpty
            // and the button background for the new attempt.
            codeInput.setText(null);

            // Moves the progress view further down, to 324 dp, for the code step's layout.
            setProgressTopMargin(AndroidUtilities.dp(324));

            // Preset 20 dp offset so the code layout slides in from the right as it fades in.
            codeLayout.setTranslationX(AndroidUtilities.dp(20f));
            codeLayout.setVisibility(View.VISIBLE);

            ArrayList<Animator> list = new ArrayList<>();
            list.add(ObjectAnimator.ofFloat(loginLayout, "alpha", 0.0f));
            list.add(ObjectAnimator.ofFloat(codeLayout, "alpha", 1.0f));
            list.add(ObjectAnimator.ofFloat(codeLayout, "translationX", 0.0f));

            stepAnimator = new AnimatorSet();
            stepAnimator.playTogether(list);
            stepAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    if (stepAnimator != null && stepAnimator.equals(animator)) {
                        loginLayout.setVisibility(View.GONE);
                        stepAnimator = null;
                        if (codeInput.requestFocus()) {
                            AndroidUtilities.showKeyboard(codeInput);
                        }
                    }
                }
            });
            stepAnimator.setDuration(150);
            stepAnimator.start();
        }
    }

    /**
     * Requests a code for the cached email and switches to step 2 without waiting for a reply; an
     * invalid email only shakes the field.
     */
    private void submitEmail () {
        if (emailValid) {

            AndroidUtilities.hideKeyboard(emailInput);

            loginButton.setEnabled(false);

            VerificationController.INSTANCE.requestCode(email.toString(), "login");

            setStep(2);
        } else {
            AndroidUtilities.delay(200);
            AndroidUtilities.shakeView(emailInput, 2);
        }
    }

    /**
     * Focuses the field for the current step and shows the keyboard; any step other than 1 is
     * treated as the code step. It returns quietly when the field is not built yet or refuses
     * focus.
     */
    private void focusCurrentInput () {
        EditText input;
        if (step == 1) {
            if (emailInput == null || !emailInput.requestFocus()) {
                return;
            }
            input = emailInput;
        } else {
            if (codeInput == null || !codeInput.requestFocus()) {
                return;
            }
            input = codeInput;
        }
        AndroidUtilities.showKeyboard(input);
    }

    private void setProgressTopMargin (int top) {
        // Assumes progressView was added to a FrameLayout, as onCreateView does; setLayoutParams
        // applies the new margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressView.getLayoutParams();
        layoutParams.topMargin = top;
        progressView.setLayoutParams(layoutParams);
    }

    @Override
    protected void onPause () {
        super.onPause();
        // codeInput may still be null here because the code step is built lazily; emailInput is
        // created in onCreateView.
        AndroidUtilities.hideKeyboard(emailInput);
        if (codeInput != null) {
            AndroidUtilities.hideKeyboard(codeInput);
        }
    }

    @Override
    public void onResume () {
        super.onResume();
        // Paired with removeAdjustResize in onStop, both keyed by this fragment's classGuid.
        AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);

        // Focusing is handed to runAfterLayout instead of calling focusCurrentInput directly.
        AndroidUtilities.runAfterLayout(() -> focusCurrentInput());
    }

    @Override
    protected void onVisibilityChanged (boolean isVisible, boolean doEnter) {
        super.onVisibilityChanged(isVisible, doEnter);

        // Only a fragment becoming visible refocuses its input; hiding it does nothing extra here.
        if (isVisible) {
            focusCurrentInput();
        }
    }

    @Override
    public View onCreateView(Context context) {
        this.context = context;

        // The action bar is not added automatically; it is added to the root frame below so it
        // overlays both step layouts.
        actionBar.setAddToContainer(false);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setCastShadows(false);
        actionBar.setBackgroundResource(R.drawable.transparent);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // Item id -1 runs the same path as the system back button, so it can return to
                // step 1 as well.
                if (id == -1) {
                    onBackPressed();
                }
            }
        });

        // Stores the root in fragmentView; buildCodeLayout later reads it through getFragmentView
        // to attach the code step.
        FrameLayout rootLayout = (FrameLayout) (fragmentView = new FrameLayout(context));
        rootLayout.setBackgroundResource(R.drawable.outer_space_pattern);
        rootLayout.addView(actionBar);

        loginLayout = new FrameLayout(context);
        rootLayout.addView(loginLayout, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.TOP | Gravity.START,
                0, 56, 0, 0)
        );

        TextView header = new TextView(context);
        header.setTextColor(0xffffffff);
        header.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        header.setTypeface(AndroidUtilities.getTypeface(1));
        header.setText(LocaleController.getString("LoginTitle",R.string.LoginTitle));
        loginLayout.addView(header, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, 28, 0, 0)
        );


        emailInput = new EditText(context);
        emailInput.setMaxLines(1);
        emailInput.setSingleLine();
        emailInput.setEms(15);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        emailInput.setGravity(LocaleController.isRtl ? Gravity.RIGHT : Gravity.LEFT);
        emailInput.setTextColor(0xffffffff);
        emailInput.setHintTextColor(0x4dffffff);
        emailInput.setHint(LocaleController.getString("YourEmail",R.string.YourEmail));
        // The web-email variation requests an email-oriented keyboard; validation still happens in
        // updateLoginButtonState.
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);
        emailInput.setPadding(AndroidUtilities.dp(4), AndroidUtilities.dp(14), AndroidUtilities.dp(4), AndroidUtilities.dp(14));
        AndroidUtilities.setCursorDrawable(emailInput, R.drawable.field_carret_default);
        loginLayout.addView(emailInput, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                16, 100, 16, 0)
        );
        // Same accent tint as the code field.
        emailInput.getBackground().setColorFilter(0xff2979d7, PorterDuff.Mode.SRC_IN);
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change revalidates the email so the button state and emailValid are
                // current before submit.
                updateLoginButtonState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Done submits just like the Continue button; other actions keep default handling.
        emailInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitEmail();
                return true;
            }
            return false;
        });



        TextView helpText = new TextView(context);
        helpText.setTextColor(0xffffffff);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        helpText.setText(LocaleController.getString("LoginTextEditHint", R.string.LoginTextEditHint));
        loginLayout.addView(helpText, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.START,
                20, 147, 20, 0)
        );






        String button = LocaleController.getString("Continue", R.string.Continue);
        loginButton = new Button(context);
        loginButton.setPadding(AndroidUtilities.dp(1), 0, AndroidUtilities.dp(1), 0);
        loginButton.setText(button);
        loginButton.setTextColor(0xffffffff);
        loginButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        loginButton.setAllCaps(true);
        loginButton.setTypeface(AndroidUtilities.getTypeface(1));
        loginButton.setBackgroundResource(R.drawable.limed_spruce_mariner_transition);
        loginLayout.addView(loginButton, LayoutHelper.createFrame(
                ViewGroup.LayoutParams.MATCH_PARENT,
                48,
                Gravity.BOTTOM,
                0, 0, 0, 0)
        );

        // Captured once here so the touch listener can restore the transition drawable after the
        // pressed color replaces it.
        Drawable background = loginButton.getBackground();

        // Pressed state: solid color while held, original background restored on release
        loginButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed color appears only for a valid email, so an invalid one
                        // gives no pressed feedback before the shake.
                        if (emailValid) {
                            loginButton.setBackgroundColor(0xff225ca1);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Restores the same drawable instance, which keeps whatever transition
                        // state it had before the press.
                        loginButton.setBackground(background);
                        break;
                }
                // Returning false leaves the event unconsumed, so the click listener still runs
                // submitEmail.
                return false;
            }
        });

        loginButton.setOnClickListener(v -> onLoginButtonClick(v));


        progressView = new LoadingCell(context);
        progressView.setProgressColor(Color.WHITE);
        // Starts invisible; submitCode shows it and a failed login hides it again.
        progressView.setVisibility(View.INVISIBLE);
        progressView.setSize(AndroidUtilities.dp(20));
        // The 168 dp top margin matches the email-step position that setStep(1) restores.
        rootLayout.addView(progressView, LayoutHelper.createFrame(
                24,
                24,
                Gravity.TOP | Gravity.END,
                0f, 168f, 20f, 0f)
        );

        return fragmentView;
    }

    @Override
    public boolean onBackPressed() {
        // From the code step, back returns to the email step and reports false; from the email
        // step it posts closeActivity and reports true.
        if (step > 1) {
            setStep(step - 1);
            return false;
        }
        NotificationCenter.getInstance().postNotification(NotificationCenter.closeActivity);

        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
        // Ending the running animation fires its end listener while it is still current, so the
        // outgoing layout is hidden and focus settles before the field is cleared.
        if (stepAnimator != null) {
            stepAnimator.end();
            stepAnimator = null;
        }
    }
}
