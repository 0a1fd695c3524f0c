/*
 * Lets the user rename an existing album or delete it. onFragmentCreate looks up the album by the
 * "album_id" argument, and createView builds a single-line name field prefilled with the current
 * title, a divider and a delete button. A text watcher keeps isNameEmpty current; that flag dims
 * the done button and makes submitAlbum shake the field instead of saving. A save renames through
 * ChatManager2 only when the trimmed text differs from the stored title, then closes the screen.
 * Deletion goes through a confirmation dialog, and onResume and onFragmentDestroy pair the
 * adjust-resize request and its removal under classGuid.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatManager2;
import com.belvinix.ChatUtils;
import com.belvinix.LocaleController;
import com.belvinix.TextFormatter;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Album;
import com.belvinix.ui.cell.ButtonCell;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

public class EditAlbumActivity extends BaseFragment {

  /**
   * Created in createView, so it is null before the view exists; onTransitionFinished checks for
   * that.
   */
  private EditText nameField;
  /**
   * Set once a submit passes validation and never cleared here, so any later tap on done or the
   * keyboard action returns early.
   */
  private boolean isSaving;
  private ActionBarMenu2 doneButton;
  /**
   * Starts false because the field is prefilled with the existing title. afterTextChanged
   * recomputes it on every edit.
   */
  private boolean isNameEmpty = false;
  /**
   * Loaded in onFragmentCreate and read for its title when the field is filled and on save.
   * albumId is kept for the rename and delete calls.
   */
  private Album album;
  private int albumId;

  public EditAlbumActivity(Bundle args) {
    super(args);
  }

  @Override
  public boolean onFragmentCreate() {
    super.onFragmentCreate();
    // Without arguments there is no id to look up, so creation is refused.
    if (arguments == null) {
      return false;
    }
    // A missing key yields 0, which is passed on to getDialog as is.
    albumId = arguments.getInt("album_id", 0);
    album = ChatManager2.getInstance().getDialog(albumId);
    // Creation succeeds only when the album exists and ChatUtils.isMuted reports true for it.
    // Either false result makes this return false.
    return album != null && ChatUtils.isMuted(album);
  }

  @Override
  public void onFragmentDestroy() {
    super.onFragmentDestroy();
    // Undoes the requestAdjustResize made in onResume, using the same classGuid.
    AndroidUtilities.removeAdjustResize(getParentActivity(), classGuid);
  }

  private void submitAlbum() {
    if (isSaving) {
      return;
    }

    // An empty or whitespace-only name vibrates for 200 and shakes the field. Nothing is saved and
    // isSaving stays false, so the user can correct the name and retry.
    if (isNameEmpty) {
      AndroidUtilities.vibrate(200);
      AndroidUtilities.shakeView(nameField, 2);
      return;
    }

    isSaving = true;
    // The text is trimmed before the comparison. For example, "  Trip " becomes "Trip"; if
    // album.title is already "Trip", no rename is sent, but the fragment still closes.
    String albumName = nameField.getText().toString().trim();
    if (!album.title.equals(albumName)) {
      ChatManager2.getInstance().renameDialog(albumId, albumName);
    }
    finishFragment();
  }

  private void updateDoneButtonAlpha() {
    // doneButton stays null until createView has added the menu item.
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
      if (nameField != null) {
        // Puts the cursor after the last character before focusing.
        nameField.setSelection(nameField.getText().length());
        // Focuses the field after a 100 ms delay. The keyboard is shown only if requestFocus
        // succeeds.
        AndroidUtilities.runOnUIThread(new Runnable() {
          @Override
          public void run() {
            if (nameField.requestFocus()) {
              AndroidUtilities.showKeyboard(nameField);
            }
          }
        }, 100);
      }
    }
  }

  @Override
  public View createView(Context context) {
    actionBar.setBackButtonImage(R.drawable.ic_close);

    doneButton = actionBar.createMenu().addItem(1, R.drawable.ic_check);
    actionBar.setTitle(LocaleController.getString("EditAlbum", R.string.EditAlbum));
    actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {

      @Override
      public void onItemClick(int id) {
        // -1 is the back button, which closes without saving. 1 is the check item added above.
        if (id == -1) {
          finishFragment();
        } else if (id == 1) {
          submitAlbum();
        }
      }
    });

    fragmentView = new FrameLayout(context);
    // swallow touches so they don't reach the views underneath
    fragmentView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return true;
      }
    });

    FrameLayout frameLayout = (FrameLayout) fragmentView;

    nameField = new EditText(context);
    // The title goes through replaceEmoji at a 16 dp size so emoji show as images. Later refreshes
    // after a paste use 20 dp.
    nameField.setText(TextFormatter.replaceEmoji(album.title,
            nameField.getPaint().getFontMetricsInt(), AndroidUtilities.dp(16), false));
    nameField.setSelection(nameField.length());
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
    // Tints the field's underline background with a fixed color in SRC_IN mode.
    nameField.getBackground().setColorFilter(-14059049, PorterDuff.Mode.SRC_IN);
    AndroidUtilities.setCursorDrawable(nameField, R.drawable.field_carret_default);
    InputFilter[] inputFilters = new InputFilter[1];
    // Caps the name at 100 characters, and longer pasted text is cut to fit.
    inputFilters[0] = new InputFilter.LengthFilter(100);
    nameField.setFilters(inputFilters);
    frameLayout.addView(nameField,
            LayoutHelper.createFrame(-1, 48,
                    Gravity.START | Gravity.TOP, 14.0f, 32.0f, 14.0f, 0.0f));
    nameField.addTextChangedListener(new TextWatcher() {

      // set when more than one character was inserted at once, e.g. by pasting
      boolean needsSpanRefresh = false;

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A refresh is flagged only for a net growth of two or more characters. Replacing 1
        // character with 5 gives 4 and sets the flag; typing one character gives 1 and does not.
        if (before != count) {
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
        // "   " trims to length 0, so it counts as empty and dims the done button.
        isNameEmpty = s.toString().trim().length() > 0 ? false : true;
        updateDoneButtonAlpha();
        if (needsSpanRefresh) {
          // Spans from the earlier pass are removed first, so replaceEmoji rebuilds images over
          // the whole text without leaving the old spans in place.
          ImageSpan[] imageSpans = s.getSpans(0, s.length(), ImageSpan.class);
          for (ImageSpan span : imageSpans) {
            s.removeSpan(span);
          }
          TextFormatter.replaceEmoji(s,
                  nameField.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
          // Cleared so that later single-character edits skip the rescan.
          needsSpanRefresh = false;
        }
      }
    });
    nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The keyboard's done action submits like the check item; returning true consumes the
        // action.
        if (i == EditorInfo.IME_ACTION_DONE) {
          submitAlbum();
          return true;
        }
        return false;
      }
    });

    LinearLayout linearLayout = new LinearLayout(context);
    linearLayout.setOrientation(LinearLayout.VERTICAL);
    // The 130 dp top margin places the divider and delete button below the name field, which sits
    // at 32 dp and is 48 dp tall.
    frameLayout.addView(linearLayout, LayoutHelper.createFrame(-1, -2, Gravity.START | Gravity.TOP, 0.0f, 130.0f, 0.0f, 0.0f));

    // one pixel high divider line
    View view = new View(context) {
      @Override
      protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Overrides the wrap-content height so the divider measures exactly 1 pixel high whatever
        // the parent allows.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(1, MeasureSpec.EXACTLY));
      }
    };
    view.setBackgroundColor(ThemeManager.getColor("divider"));
    linearLayout.addView(view, LayoutHelper.createLinear(-1, -2, Gravity.START | Gravity.BOTTOM));

    ButtonCell buttonCell = new ButtonCell(context);
    buttonCell.setBackground(AndroidUtilities.getSelectorDrawable());
    buttonCell.setTextColor(ThemeManager.getColor("windowBackgroundWarningText"));
    buttonCell.setTextTypeface(AndroidUtilities.getTypeface(1));
    buttonCell.setText(LocaleController.getString("Delete", R.string.Delete).toUpperCase(), true);
    linearLayout.addView(buttonCell, LayoutHelper.createLinear(-1, 48, Gravity.START | Gravity.BOTTOM, 0, 0, 0, 24));
    buttonCell.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
        builder.setTitle(LocaleController.getString("DeleteAlbumPopupTitle",
                R.string.DeleteAlbumPopupTitle));
        builder.setMessage(LocaleController.getString("AreYouSureDeleteAlbum",
                R.string.AreYouSureDeleteAlbum));
        builder.setPositiveButton(LocaleController.getString("OK", R.string.OK), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            // Runs only after OK is pressed. It deletes by albumId and closes this screen.
            ChatManager2.getInstance().deleteChat(albumId);
            finishFragment(false);
          }
        });
        // Cancel has no listener, so nothing is deleted.
        builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
        showDialog(builder.create());
      }
    });

    // Sets the initial button state. The title was set at 149, before the watcher was attached, so
    // the watcher never ran for it.
    updateDoneButtonAlpha();

    return fragmentView;
  }
}
