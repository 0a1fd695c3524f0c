/*
 * Creates a new album from a typed name and a public or private choice. submitAlbum validates the
 * name, sets isSaving and asks ChatManager2.createGroup to create the album; the screen then waits
 * for NotificationCenter. albumCreated opens AlbumFragment for the new id, and albumCreateFailed
 * clears isSaving so the user can submit again. Both observers are registered in onFragmentCreate
 * and removed in onFragmentDestroy, which also drops the adjust-resize request made in onResume.
 * The name field behaves as in album editing: a length cap, emoji image refresh after
 * multi-character inserts, and a dimmed done button while the name is empty.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatManager2;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.TextFormatter;
import com.belvinix.avatar.chat.R;
import com.belvinix.ui.cell.RadioCell;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

public class NewAlbumActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

  /**
   * Index 0 is the public option and index 1 the private one. Each click handler checks its own
   * cell and unchecks the other, and submit sends whether cell 0 is checked.
   */
  private RadioCell[] optionCells = new RadioCell[2];
  private EditText nameField;
  /**
   * Set when a valid submit starts and cleared only by albumCreateFailed, so taps while a request
   * is pending do nothing.
   */
  private boolean isSaving;
  private ActionBarMenu2 doneButton;
  /**
   * Starts true because the field starts empty, so done is dimmed and submitting shakes the field
   * until text is typed.
   */
  private boolean isNameEmpty = true;

  @Override
  public boolean onFragmentCreate() {
    super.onFragmentCreate();
    // Both observers must be added here and removed in onFragmentDestroy, or notifications would
    // reach a destroyed fragment.
    NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumCreated);
    NotificationCenter.getInstance().addObserver(this, NotificationCenter.albumCreateFailed);
    return true;
  }

  @Override
  public void onFragmentDestroy() {
    super.onFragmentDestroy();
    NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumCreated);
    NotificationCenter.getInstance().removeObserver(this, NotificationCenter.albumCreateFailed);
    AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
  }

  private void submitAlbum() {
    if (isSaving) {
      return;
    }

    // For an empty or whitespace-only name, it vibrates and shakes the field instead of sending
    // anything.
    if (isNameEmpty) {
      AndroidUtilities.vibrate(200);
      AndroidUtilities.shakeView(nameField, 2);
      return;
    }

    isSaving = true;
    // The screen stays open after this call. The result arrives later through
    // didReceivedNotification.
    ChatManager2.getInstance().createGroup(nameField.getText().toString().trim(),
            optionCells[0].isChecked());
  }

  private void updateDoneButtonAlpha() {
    if (doneButton == null) {
      return;
    }
    doneButton.setAlpha(isNameEmpty ? .3f : 1f);
  }

  @Override
  public void onResume() {
    super.onResume();
    AndroidUtilities.requestAdjustResize(getParentActivity(), classGuid);
  }

  @Override
  protected void onTransitionFinished(boolean isOpen, boolean backward) {
    super.onTransitionFinished(isOpen, backward);
    if (isOpen) {
      // nameField is null if createView has not run. The keyboard is shown only when focus is
      // actually gained.
      if (nameField != null && nameField.requestFocus()) {
        AndroidUtilities.showKeyboard(nameField);
      }
    }
  }

  @Override
  public View createView(Context context) {
    actionBar.setBackButtonImage(R.drawable.ic_close);

    doneButton = actionBar.createMenu().addItem(1, R.drawable.ic_check);
    actionBar.setTitle(LocaleController.getString("NewAlbum", R.string.NewAlbum));
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {

      @Override
      public void onItemClick(int id) {
        // -1 is the back button and closes without creating. 1 is the check item.
        if (id == -1) {
          finishFragment();
        } else if (id == 1) {
          submitAlbum();
        }
      }
    });

    // The ScrollView root lets the column scroll when it is taller than the visible area.
    fragmentView = new ScrollView(context);
    ScrollView scrollView = (ScrollView) fragmentView;

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    scrollView.addView(linearLayout);

    nameField = new EditText(context);
    nameField.setHint(LocaleController.getString("EnterAlbumName", R.string.EnterAlbumName));
    nameField.setMaxLines(1);
    nameField.setSingleLine();
    nameField.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT)
            | Gravity.CENTER_VERTICAL);
    nameField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
    nameField.setHintTextColor(ThemeManager.getColor("windowBackgroundHintText"));
    nameField.setTextColor(ThemeManager.getColor("windowBackgroundPrimaryText"));
    nameField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
    nameField.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_CLASS_TEXT);
    nameField.getBackground().setColorFilter(-14059049, PorterDuff.Mode.SRC_IN);
    AndroidUtilities.setCursorDrawable(nameField, R.drawable.field_carret_default);
    InputFilter[] inputFilters = new InputFilter[1];
    inputFilters[0] = new InputFilter.LengthFilter(100);
    // Limits the name to 100 characters, and pasted text beyond that is cut.
    nameField.setFilters(inputFilters);
    linearLayout.addView(nameField,
            LayoutHelper.createLinear(-1, 48,
                    Gravity.START | Gravity.TOP, 16, 32, 16, 0));
    nameField.addTextChangedListener(new TextWatcher() {

      // set when more than one character was inserted at once, e.g. by pasting
      boolean needsSpanRefresh = false;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (before != count) {
          // Only a net insertion of two or more characters flags a refresh. Pasting "abc" over
          // nothing gives 3 and sets the flag; a single keystroke gives 1 and does not.
          if (count - before > 1) {
            needsSpanRefresh = true;
          }
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // Recomputed on every edit from the trimmed text, so spaces alone leave the name empty.
        isNameEmpty = s.toString().trim().length() > 0 ? false : true;
        updateDoneButtonAlpha();

        if (needsSpanRefresh) {
          // Old image spans are removed before replaceEmoji rescans the whole text at 20 dp, so
          // only the spans from the new pass remain.
          ImageSpan[] imageSpans = s.getSpans(0, s.length(), ImageSpan.class);
          for (ImageSpan span : imageSpans) {
            s.removeSpan(span);
          }

          TextFormatter.replaceEmoji(s,
                  nameField.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
          needsSpanRefresh = false;
        }
      }
    });
    nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The keyboard's done action follows the same validation and saving path as the check
        // item.
        if (i == EditorInfo.IME_ACTION_DONE) {
          submitAlbum();
          return true;
        }
        return false;
      }
    });

    optionCells[0] = new RadioCell(context);
    optionCells[0]
            .setText(LocaleController.getString("AlbumEditPublicState", R.string.AlbumEditPublicState), null,
                    true);
    linearLayout.addView(optionCells[0], LayoutHelper.createLinear(-1, -2, 0.0f, 24.0f, 0.0f, 0.0f));
    optionCells[0].setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Checks the public cell and unchecks the private one. The second argument is passed as
        // true in all four calls.
        optionCells[0].setChecked(true, true);
        optionCells[1].setChecked(false, true);
      }
    });

    optionCells[1] = new RadioCell(context);
    optionCells[1].setText(LocaleController.getString("AlbumEditPrivateState", R.string.AlbumEditPrivateState),
            LocaleController.getString("AlbumEditPrivateStateInfo", R.string.AlbumEditPrivateStateInfo),
            false);
    linearLayout.addView(optionCells[1], LayoutHelper.createLinear(-1, -2));
    optionCells[1].setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Mirror of the handler above, selecting the private option.
        optionCells[0].setChecked(false, true);
        optionCells[1].setChecked(true, true);
      }
    });

    // Applies the initial dimmed state, since the field starts empty and isNameEmpty is true.
    updateDoneButtonAlpha();

    return fragmentView;
  }

  @Override
  public void didReceivedNotification(int id, Object... args) {
    if (id == NotificationCenter.albumCreated) {
      // args[0] is cast to int, so this notification must carry the new id as an Integer first.
      // The id is passed to AlbumFragment under "album_id".
      int albumId = (int) args[0];
      Bundle args2 = new Bundle();
      args2.putInt("album_id", albumId);
      presentFragment(new AlbumFragment(args2), true);
    } else if (id == NotificationCenter.albumCreateFailed) {
      // Re-enables submitting after a failure. The name and option stay as entered.
      isSaving = false;
    }
  }
}
