/*
 * Screen where the user types a numeric code for an email address and sends it with that address
 * to AccountController.changeEmail. onFragmentCreate requires an email argument; createView builds
 * the title, code field, hidden error line, description and a Continue button, plus a progress
 * cell in the corner. Each edit hides the error and calls updateButtonState, which animates the
 * button background on and off; the button and the keyboard's done action both lead to submitCode.
 * On success the screen drops a ChangeEmailFragment just below it and shows a dialog whose OK
 * closes this screen; on failure it shows the error and enables the button again.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AccountController;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.LoadingCell;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

public final class VerificationCodeFragment extends BaseFragment {
   /**
    * Progress cell, shown while a changeEmail call is pending.
    */
   private LoadingCell progressView;
   /**
    * Set in onFragmentCreate from the email argument, which must be present or creation fails.
    */
   private String email;
   private EditText editTextView;
   private TextView errorTextView;
   private Button bottomButton;

   public VerificationCodeFragment(Bundle args) {
      super(args);
   }

   private final void updateButtonState() {
      // Text made only of spaces counts the same as empty text.
      CharSequence trim = AndroidUtilities.trim(this.editTextView.getText());
      Drawable background = this.bottomButton.getBackground();
      if (background instanceof TransitionDrawable) {
         // Tag 1 marks the button as highlighted
         if (trim != null && !StringsKt.isBlank(trim)) {
            // Already highlighted: returning here keeps later keystrokes from replaying the
            // transition. Typing 1 starts the 100 ms transition and sets tag 1; typing 12 next
            // finds tag 1 and stops.
            if (Integer.valueOf(1).equals(this.bottomButton.getTag())) {
               return;
            }

            ((TransitionDrawable)background).startTransition(100);
            this.bottomButton.setTag(1);
         } else {
            // The tag starts out null, so a field cleared before any highlight returns here
            // without reversing.
            if (!Integer.valueOf(1).equals(this.bottomButton.getTag())) {
               return;
            }

            ((TransitionDrawable)background).reverseTransition(100);
            this.bottomButton.setTag(0);
         }
      }
   }

   private final void submitCode() {
      // The code is trimmed before the check, so surrounding spaces do not count toward its
      // length.
      String code = AndroidUtilities.trim(this.editTextView.getText()).toString();
      // At least 4 characters are needed, and the field's filter caps input at 8, so accepted
      // codes are 4 to 8 long: 123 falls through to the shake, 1234 is sent.
      if (!TextUtils.isEmpty(code) && code.length() >= 4) {
         // Disabled while the call is pending, so a second tap cannot send the code again; only
         // the failure branch enables it again.
         this.bottomButton.setEnabled(false);
         this.progressView.setVisibility(0);
         AccountController controller = AccountController.INSTANCE;
         controller.changeEmail(this.email, code, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean success) {
               // parentLayout is null once the fragment has left its layout, and the callback then
               // returns without touching any view.
               if (parentLayout == null) {
                  return Unit.INSTANCE;
               }
               if (success) {
                  AndroidUtilities.hideKeyboard(editTextView);
                  // Drop the email entry screen that sits below this one
                  if (parentLayout.fragmentsStack.size() >= 2) {
                     // Index size - 2 is the fragment directly below this one.
                     BaseFragment fragment = parentLayout.fragmentsStack.get(parentLayout.fragmentsStack.size() - 2);
                     if (fragment instanceof ChangeEmailFragment) {
                        parentLayout.removeFragmentFromStack(fragment);
                     }
                  }
                  AlertDialog.Builder builder = new AlertDialog.Builder(getParentView());
                  builder.setTitle(LocaleController.getString("Success", R.string.Success));
                  builder.setMessage(LocaleController.getString("YourEmailHasBeenAdded", R.string.YourEmailHasBeenAdded));
                  builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        finishFragment();
                     }
                  });
                  // Not cancelable, so the dialog closes only through OK, which also closes this
                  // screen.
                  builder.setCancelable(false);
                  builder.show();
               } else {
                  // 0 is View.VISIBLE.
                  errorTextView.setVisibility(0);
                  bottomButton.setEnabled(true);
               }
               // 8 is View.GONE; the spinner is hidden after both outcomes.
               progressView.setVisibility(8);
               return Unit.INSTANCE;
            }
         });
         return;
      }

      // A code that is empty or shorter than 4 characters shakes the field instead of being sent.
      AndroidUtilities.delay(200L);
      AndroidUtilities.shake(this.editTextView, 2.0F);
   }

   @Override
   public void onHide() {
      super.onHide();
      // Undoes the requestAdjustResize made in onShow.
      AndroidUtilities.removeAdjustResize(this.getParentView(), this.contentView);
   }

   @Override
   protected void onTransitionFinished(boolean isOpen, boolean backward) {
      super.onTransitionFinished(isOpen, backward);
      if (isOpen) {
         // The keyboard opens only after the opening transition ends, and only if the field took
         // focus.
         if (this.editTextView.requestFocus()) {
            AndroidUtilities.showKeyboard(this.editTextView);
         }
      }
   }

   @Override
   public View createView(final Context context) {
      FrameLayout frameLayout = new FrameLayout(context);
      // TouchBlocker consumes every touch on the root frame, so touches are not handled by views
      // beneath this screen.
      frameLayout.setOnTouchListener(TouchBlocker.INSTANCE);
      this.actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
      this.actionBar.setTitle(LocaleController.getString("VerificationCode", R.string.VerificationCode));
      this.actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
         @Override
         public void onItemClick(int i) {
            if (i == -1) {
               finishFragment();
            }
         }
      });
      ScrollView scrollView1 = new ScrollView(context);
      scrollView1.setFillViewport(true);
      // 8388659 is Gravity.START | Gravity.TOP.
      frameLayout.addView(scrollView1, LayoutHelper.createFrame(-1, -1, 8388659));
      LinearLayout layout = new LinearLayout(context);
      // 1 is LinearLayout.VERTICAL.
      layout.setOrientation(1);
      scrollView1.addView(layout, LayoutHelper.createLinear(-1, -2, 8388659));
      TextView textView1 = new TextView(context);
      textView1.setText(LocaleController.getString("VerificationCode", R.string.VerificationCode));
      textView1.setGravity(17);
      textView1.setTextColor(ThemeManager.getColor("windowBackgroundPrimaryText"));
      textView1.setTextSize(1, 20.0F);
      layout.addView(textView1, LayoutHelper.createLinearWithMargins(-2, -2, 1, 16, 24, 16, 0));
      EditText editText1 = new EditText(context);
      // Codes longer than 8 characters cannot be typed; submitCode adds the lower bound of 4.
      editText1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
      editText1.setMaxLines(1);
      editText1.setSingleLine(true);
      // 6 is EditorInfo.IME_ACTION_DONE, the action the editor listener below checks for.
      editText1.setImeOptions(6);
      // 8388613 is Gravity.END and 8388611 is Gravity.START, so text aligns to the reading start
      // in both directions.
      editText1.setGravity(LocaleController.isRtl ? 8388613 : 8388611);
      editText1.setHint(LocaleController.getString("EnterCode", R.string.EnterCode));
      // 2 is InputType.TYPE_CLASS_NUMBER, which brings up a numeric keyboard.
      editText1.setInputType(2);
      editText1.setTextSize(1, 16.0F);
      editText1.setTextColor(ThemeManager.getColor("windowBackgroundPrimaryText"));
      editText1.setHintTextColor(ThemeManager.getColor("windowBackgroundHintText"));
      editText1.setPadding(AndroidUtilities.dp(4.0F), AndroidUtilities.dp(14.0F), AndroidUtilities.dp(4.0F), AndroidUtilities.dp(14.0F));
      AndroidUtilities.setCursorDrawable(editText1, R.drawable.field_carret_default);
      layout.addView(editText1, LayoutHelper.createLinearWithMargins(-1, 48, 49, 40, 16, 40, 0));
      Drawable background = editText1.getBackground();
      // SRC_IN tints the field's own background drawable with the theme color.
      background.setColorFilter(new PorterDuffColorFilter(ThemeManager.getColor("windowBackgroundHeaderText"), PorterDuff.Mode.SRC_IN));
      editText1.addTextChangedListener(new TextWatcher() {
         @Override
         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }

         @Override
         public void afterTextChanged(Editable s) {
            // 4 is View.INVISIBLE, so the error line keeps its space and the layout does not shift
            // when it hides.
            if (errorTextView.getVisibility() != 4) {
               errorTextView.setVisibility(4);
            }

            updateButtonState();
         }
      });
      editText1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (actionId == 6) {
               // The done key goes through the button's click listener, so it reaches submitCode
               // the same way a tap does.
               bottomButton.performClick();
               return true;
            }
            return false;
         }
      });
      this.editTextView = editText1;
      TextView textView = new TextView(context);
      // Starts invisible; the failure branch of submitCode shows it and the next edit hides it.
      textView.setVisibility(4);
      textView.setText(LocaleController.getString("WrongCode", R.string.WrongCode));
      textView.setTextSize(1, 12.0F);
      textView.setTextColor(ThemeManager.getColor("windowBackgroundWarningText"));
      layout.addView(textView, LayoutHelper.createLinearWithMargins(-1, -2, 49, 44, 0, 40, 0));
      this.errorTextView = textView;
      TextView descriptionTextView = new TextView(context);
      descriptionTextView.setTextColor(ThemeManager.getColor("windowBackgroundSecondaryText"));
      descriptionTextView.setTextSize(1, 16.0F);
      descriptionTextView.setText(LocaleController.getString("CheckEmailAndEnterCode", R.string.CheckEmailAndEnterCode));
      descriptionTextView.setGravity(17);
      layout.addView(descriptionTextView, LayoutHelper.createLinearWithMargins(-1, -2, 49, 16, 24, 16, 0));
      // The weighted spacer takes the leftover height, and with fillViewport set on the scroll
      // view this pushes the button to the bottom when the content is shorter than the screen.
      layout.addView(new View(context), LayoutHelper.createLinearWithWeight(-2, 0, 1.0F, 80, 0, 16, 0, 0));
      Button button = new Button(context);
      // updateButtonState animates only when this background is a TransitionDrawable and does
      // nothing otherwise.
      button.setBackgroundResource(R.drawable.limed_spruce_mariner_transition);
      button.setText(LocaleController.getString("Continue", R.string.Continue));
      button.setAllCaps(true);
      button.setTypeface(AndroidUtilities.getTypeface(1));
      button.setIncludeFontPadding(true);
      button.setTextSize(1, 14.0F);
      // -1 is the color int 0xFFFFFFFF, opaque white.
      button.setTextColor(-1);
      layout.addView(button, LayoutHelper.createLinearWithMargins(-1, 48, 80, 0, 16, 0, 0));
      button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            submitCode();
         }
      });
      this.bottomButton = button;
      LoadingCell loadingCell = new LoadingCell(context);
      // Hidden until submitCode shows it.
      loadingCell.setVisibility(8);
      loadingCell.setProgressColor(ThemeManager.getColor("windowBackgroundProgress2"));
      loadingCell.setSize(AndroidUtilities.dp(20.0F));
      // 8388661 is Gravity.TOP | Gravity.END, which puts the spinner in the top end corner.
      frameLayout.addView(loadingCell, LayoutHelper.createFrameWithMargins(24, 24, 8388661, 0.0F, 24.0F, 24.0F, 0.0F));
      this.progressView = loadingCell;
      this.fragmentView = frameLayout;
      return frameLayout;
   }

   @Override
   public boolean onFragmentCreate() {
      if (!super.onFragmentCreate()) {
         return false;
      }
      // Creation fails without an email argument, so email is never null in a created fragment.
      String email = this.arguments.getString("email");
      if (email != null) {
         this.email = email;
         return true;
      }
      return false;
   }

   @Override
   public void onShow() {
      super.onShow();
      AndroidUtilities.requestAdjustResize(this.getParentView(), this.contentView);
   }
}
