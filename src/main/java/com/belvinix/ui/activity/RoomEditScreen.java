/*
 * Builds the screen for creating a new chat room or editing an existing one, chosen by whether a
 * positive room_id argument yields a Room. In edit mode onPrepare blocks for up to three seconds
 * at a time while the room is read from cache, storage or the server, then fills the form and
 * listens for the room's full info. In create mode it adds age and language chips and listens for
 * the created and failed notifications that follow RoomController.createRoom. Every edit updates
 * the bits in errorFlags, which set how bright the done button is. saveRoom validates the form,
 * waits for a pending photo upload if one is running, then creates the room or sends only the
 * fields that changed.
 */
package com.belvinix.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatController;
import com.belvinix.ChatRights;
import com.belvinix.Emoji;
import com.belvinix.LocaleController;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.NotificationCenter.NotificationCenterDelegate;
import com.belvinix.Session;
import com.belvinix.SpanFormatter;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.RoomController;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.CheckUniqueNameRequest;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.InputFile;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.Room;
import com.belvinix.schema.RoomFull;
import com.belvinix.schema.RoomPhotoFull;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.TlObject;
import com.belvinix.ui.components.AgeGroupView;
import com.belvinix.ui.components.AgeOptionView;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.BottomSheet;
import com.belvinix.ui.components.ImagePicker;
import com.belvinix.ui.components.ItemPickerDialog;
import com.belvinix.ui.components.LanguageLimitAlert;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar.ActionBarListener;
import com.belvinix.ui.frame.ActionBarMenu2;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Fragment that owns the form. It also receives NotificationCenter events and ImagePicker upload
 * results, and both arrive while it is still on the back stack.
 */
public class RoomEditScreen extends BaseFragment implements NotificationCenterDelegate, ImagePicker.ImagePickerDelegate {

    // Bits of errorFlags; the done button is dimmed while any of them is set.
    private static final int ROOM_LENGTH_ERROR = 1;
    private static final int ROOM_LANGUAGE_ERROR = 2;
    /**
     * Each bit is a distinct power of two, so one check can be set or cleared with | and & ~
     * without touching the others.
     */
    private static final int ROOM_AGE_ERROR = 4;

    /**
     * Read from the "room_id" argument. Only values above 0 make onPrepare try to load a room;
     * otherwise it stays 0.
     */
    private int roomId;
    private ImagePicker imagePicker;
    private ActionBarMenu2 doneAction;
    private AvatarImageView avatarView;
    private EditText nameInput;
    private EditText descriptionInput;

    private AlertDialog progressDialog;

    /**
     * Upload handle from the last ImagePicker result. It is sent with updateRoomPhoto on save or
     * after creation, and cleared by "delete photo".
     */
    private InputFile pendingPhoto;
    /**
     * Location shown in avatarView. saveRoom refuses to continue while it is null. It is set from
     * room.photo.first, from the uploaded small size, and cleared by "delete photo".
     */
    private FileLocationBase avatar;
    /**
     * Null means create mode. onCreateView, saveRoom and onFragmentDestroy all pick their branch
     * from this field.
     */
    private Room room;
    /**
     * Full room info from ROOM_FULL_LOADED. Until it arrives, saveRoom sends no description
     * update.
     */
    private RoomFull roomDescription;
    private PhotoPlaceholderDrawable avatarPlaceholder;

    private ScrollView scrollView;
    /**
     * Starts true and is lowered by the server check in onRoomCheckResult, or by a restricted
     * room. saveRoom consults it only in create mode.
     */
    private boolean publicAllowed = true;

    /**
     * Tag strings of the selected age chips, kept in step with each chip's selected state.
     */
    private final ArrayList<String> selectedAges = new ArrayList<>();
    /**
     * Language codes chosen by the user. The chip click and the picker both stop adding once it
     * holds 3.
     */
    private final ArrayList<String> selectedLanguages = new ArrayList<>();
    /**
     * Every language chip created so far, including ones added from the picker. onLanguagePicked
     * searches it to reuse an existing chip.
     */
    private final ArrayList<AgeOptionView> languageChips = new ArrayList<>();

    /**
     * Device locales in order. Index 0 decides the suggested language group, and picker positions
     * index straight into this list.
     */
    private final List<Locale> locales = AndroidUtilities.getLocales();

    private int errorFlags;

    /**
     * True while a CheckUniqueNameRequest is outstanding, so repeated onResume calls send only one
     * request.
     */
    private boolean roomCheckInFlight;

    /**
     * loading marks a save parked until the photo upload finishes; submitting marks any save in
     * progress.
     */
    private boolean loading;
    private boolean submitting;

    /**
     * Built on first use and reused afterwards, so its dismiss listener is registered once.
     */
    private AlertDialog limitDialog;

    /**
     * Shared by every PhotoPlaceholderDrawable and filled in by the first one constructed.
     */
    private static Paint circlePaint;
    private static Drawable cameraIcon;

    private View ageContainer;
    private View languageContainer;

    /**
     * Optional screen that is taken off the stack once a new room is created, so going back skips
     * it.
     */
    private final BaseFragment returnScreen;

    /**
     * A single listener instance shared by all language chips, including chips added later from
     * the picker.
     */
    private final View.OnClickListener chipClickListener = this::onLanguageChipClick;

    /**
     * Opens the screen with no screen to remove after creation.
     */
    public RoomEditScreen(Bundle args) {
        this(args, null);
    }

    public RoomEditScreen(Bundle args, BaseFragment returnScreen) {
        super(args);
        this.returnScreen = returnScreen;
    }

    @Override
    public boolean onPrepare() {
        super.onPrepare();
        // A missing bundle or key gives 0, which selects create mode.
        roomId = arguments != null ? arguments.getInt("room_id", 0) : 0;

        // Edit mode: the room comes from the in-memory cache, falling back to storage.
        if (roomId > 0) {
            room = ChatController.getInstance().getRoom(roomId);

            // If the room is found in cache, nothing counts this latch down before the server load
            // below, so it starts at 1 there.
            CountDownLatch latch = new CountDownLatch(1);
            if (room == null) {
                // Storage is read on its own queue; this thread waits up to 3000 ms for
                // loadRoomAsync to count the latch down.
                MessagesController.getInstance().getStorageQueue().postRunnable(() -> loadRoomAsync(latch));

                try {
                    latch.await(3000, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    FileLog.error(e);
                }

                // Returning false keeps the fragment from opening when the room could not be found
                // in time.
                if (room == null) {
                    return false;
                } else {
                    // A room loaded from storage is put into the cache before use.
                    ChatController.getInstance().addRoom(room, true);
                }
            }

            // Registered before the server load starts, so a quick reply is not missed.
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.ROOM_FULL_LOADED);

            // Reuses the same latch. After a storage load its count is already 0, so the await
            // below returns at once; otherwise it waits up to 3000 ms for the latch to reach zero.
            MessagesController.getInstance().loadRoomFromServer(roomId, false, latch);

            try {
                latch.await(3000, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                FileLog.error(e);
            }
        } else {
            // Create mode listens only for the outcome of createRoom. onFragmentDestroy removes the
            // same set, choosing by room == null just as here.
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.ROOM_CREATED);
            NotificationCenter.getInstance().addObserver(this, NotificationCenter.ROOM_SAVE_FAILED);
        }

        // The picker is created in both modes; this screen receives its upload results through
        // onRoomInfoChanged.
        imagePicker = new ImagePicker(this);
        imagePicker.setDelegate(this);

        return true;
    }

    @Override
    public View onCreateView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        // Item id 1 is the done button; its alpha is driven by refreshFormAlpha.
        doneAction = actionBar.createMenu().addItem(1, R.drawable.ic_check);
        actionBar.setTitle(room == null ? LocaleController.getString("NewRoom", R.string.NewRoom) : LocaleController.getString("EditRoom", R.string.EditRoom));

        actionBar.setActionBarMenuOnItemClick(new ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back arrow; 1 is the done item added above.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    saveRoom();
                }
            }
        });

        // The ScrollView becomes the fragment's root view, and scrollToView scrolls it.
        fragmentView = scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeManager.getThemeColor("windowBackground2"));

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(container);

        FrameLayout infoContainer = new FrameLayout(context);
        infoContainer.setFocusable(true);
        infoContainer.setFocusableInTouchMode(true);
        container.addView(infoContainer, LayoutHelper.createFrame(-1, -2));

        avatarPlaceholder = new PhotoPlaceholderDrawable(context);

        avatarView = new AvatarImageView(context);
        avatarView.setRoundRadius(AndroidUtilities.dp(28));
        avatarView.setImageDrawable(avatarPlaceholder);

        // The 56 dp avatar sits at the start side; its 16 dp margin moves to the right in RTL
        // layouts.
        infoContainer.addView(avatarView, LayoutHelper.createFrame(56, 56, Gravity.TOP | (LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT), LocaleController.isRTL ? 0 : 16, 24, LocaleController.isRTL ? 16 : 0, 12));

        // The sheet offers "delete photo" only while an avatar is set. The index i matches the
        // order of items, so 2 can only come from that third entry.
        avatarView.setOnClickListener(v -> {
            BottomSheet.AlertDialogBuilder builder = new BottomSheet.AlertDialogBuilder(getParentActivity());
            CharSequence[] items;
            int[] icons;
            if (avatar != null) {
                items = new CharSequence[]{
                        LocaleController.getString("TakePhoto", R.string.TakePhoto),
                        LocaleController.getString("ChooseFromGallery", R.string.ChooseFromGallery),
                        LocaleController.getString("DeletePhoto", R.string.DeletePhoto)};
                icons = new int[]{R.drawable.ic_camera_dark, R.drawable.ic_collections, R.drawable.ic_remove};
            } else {
                items = new CharSequence[]{
                        LocaleController.getString("TakePhoto", R.string.TakePhoto),
                        LocaleController.getString("ChooseFromGallery", R.string.ChooseFromGallery)};
                icons = new int[]{R.drawable.ic_camera_dark, R.drawable.ic_collections};
            }

            builder.setItems(items, icons, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == 0) {
                        imagePicker.openCamera();
                    } else if (i == 1) {
                        AndroidUtilities.hideKeyboard(nameInput);
                        imagePicker.openGallery();
                    } else if (i == 2) {
                        // Clears both the shown location and any pending upload, so neither a save
                        // nor a later creation sends the old photo.
                        avatar = null;
                        pendingPhoto = null;
                        avatarView.loadImage(avatar, "55_55", avatarPlaceholder);
                    }
                }
            });
            showDialog(builder.create());
        });

        nameInput = new EditText(context);
        AndroidUtilities.setCursorDrawable(nameInput, R.drawable.field_carret_default);

        nameInput.setHint(LocaleController.getString("EnterRoomName", R.string.EnterRoomName));
        nameInput.setMaxLines(1);
        nameInput.setLines(1);
        nameInput.setSingleLine(true);
        nameInput.setGravity((LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        nameInput.setHintTextColor(ThemeManager.getThemeColor("windowBackgroundHintText"));
        nameInput.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        nameInput.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getThemeColor("windowBackgroundHintText")));

        nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        nameInput.setOnFocusChangeListener((view, hasFocus) ->
                nameInput.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getThemeColor(hasFocus ? "windowBackgroundHeaderText" : "windowBackgroundHintText"))));

        InputFilter[] filterArray = new InputFilter[1];
        // Caps the room name at 50 characters as it is typed or pasted.
        filterArray[0] = new InputFilter.LengthFilter(50);
        nameInput.setFilters(filterArray);

        // Start margin of 84 dp leaves room for the 56 dp avatar plus its 16 dp margin and some
        // space; the side swaps in RTL.
        infoContainer.addView(nameInput, LayoutHelper.createFrame(-1, 48, Gravity.TOP | Gravity.START, LocaleController.isRTL ? 16 : 84, 28, LocaleController.isRTL ? 84 : 16, 0));

        nameInput.addTextChangedListener(new TextWatcher() {
            // Set when one change inserts several characters at once, so emoji spans are rebuilt
            // only for such changes.
            private boolean spanRefreshNeeded = false;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // count - before > 1 catches multi-character inserts. For example, pasting "abc"
                // into an empty field gives 3 - 0 = 3, while typing one letter gives 1 - 0 = 1 and
                // is ignored.
                if (before != count && count - before > 1) {
                    spanRefreshNeeded = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Validity is checked on text passed through AndroidUtilities.trimText, so the
                // length bit follows the trimmed length, not the raw field length.
                errorFlags = isNameValid(nameInput.getText().toString()) ? errorFlags & ~RoomEditScreen.ROOM_LENGTH_ERROR : errorFlags | RoomEditScreen.ROOM_LENGTH_ERROR;
                refreshFormAlpha();

                // Existing ImageSpans are removed first so that Emoji.replaceEmoji does not stack
                // new spans over old ones.
                if (spanRefreshNeeded) {
                    ImageSpan[] spans = editable.getSpans(0, editable.length(), ImageSpan.class);
                    for (int a = 0; a < spans.length; a++) {
                        editable.removeSpan(spans[a]);
                    }
                    Emoji.replaceEmoji(editable, nameInput.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
                    spanRefreshNeeded = false;
                }
            }
        });

        // The keyboard's done action moves focus to the description field.
        nameInput.setOnEditorActionListener(this::onNameEditorAction);

        descriptionInput = new EditText(context);
        AndroidUtilities.setCursorDrawable(descriptionInput, R.drawable.field_carret_default);
        descriptionInput.setHint(LocaleController.getString("Description", R.string.Description));
        descriptionInput.setHintTextColor(ThemeManager.getThemeColor("windowBackgroundHintText"));
        descriptionInput.setTextColor(ThemeManager.getThemeColor("windowBackgroundPrimaryText"));
        descriptionInput.setMaxLines(4);
        descriptionInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descriptionInput.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
        descriptionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT);
        descriptionInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        descriptionInput.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getThemeColor("windowBackgroundHintText")));
        descriptionInput.setOnFocusChangeListener(this::onDescriptionFocusChange);

        filterArray = new InputFilter[1];
        // The description is capped at 250 characters.
        filterArray[0] = new InputFilter.LengthFilter(250);
        descriptionInput.setFilters(filterArray);

        // Placed 82 dp from the top, under the 48 dp name field that starts at 28 dp.
        infoContainer.addView(descriptionInput, LayoutHelper.createFrame(-1, -2, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, LocaleController.isRTL ? 16 : 84, 82, LocaleController.isRTL ? 84 : 16, 16));

        // The touch handler sets focus-in-touch-mode on each touch and does not consume the event.
        descriptionInput.setOnTouchListener(this::onDescriptionTouch);
        // Edit mode pre-fills the form. If the full info has not arrived yet, ROOM_FULL_LOADED
        // fills the description later.
        if (room != null) {
            CharSequence text = Emoji.replaceEmoji(room.title, nameInput.getPaint().getFontMetricsInt(), AndroidUtilities.dp(20), false);
            nameInput.setText(text);
            nameInput.setSelection(nameInput.length());

            if (roomDescription != null) {
                descriptionInput.setText(roomDescription.title);
            }

            // Setting avatar here also satisfies the photo check in saveRoom for a room that
            // already has a photo.
            if (room.photo != null) {
                avatar = room.photo.first;
                avatarView.loadImage(avatar, "55_55", "webp", avatarPlaceholder);
            } else {
                avatarView.setImageDrawable(avatarPlaceholder);
            }
        } else {
            // Create mode starts with all three bits set, so the done button stays dimmed until a
            // name, an age and a language are given.
            errorFlags |= ROOM_LENGTH_ERROR;
            errorFlags |= ROOM_AGE_ERROR;
            errorFlags |= ROOM_LANGUAGE_ERROR;
            LinearLayout ageLanguage = new LinearLayout(context);
            ageLanguage.setOrientation(LinearLayout.VERTICAL);
            container.addView(ageLanguage, LayoutHelper.createLinear(-1, -2, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 16, 24, 16, 24));

            TextView ageLabel = new TextView(context);
            ageLabel.setText(LocaleController.getString("AgeOfParticipants", R.string.AgeOfParticipants));
            ageLabel.setTextColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
            ageLabel.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
            ageLabel.setTypeface(AndroidUtilities.getTypeface(1));
            ageLanguage.addView(ageLabel, LayoutHelper.createLinear(-1, -2, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 0, 0, 0, 0));

            AgeGroupView ageChips = new AgeGroupView(context);
            ageLanguage.addView(ageChips, LayoutHelper.createLinear(-1, -2, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 0, 16, 0, 0));
            ageContainer = ageChips;

            // The age options come from ChatRights.getSuggestedLanguages, applied to the session's
            // language settings; each chip's tag carries its option string.
            ArrayList<String> suggestedAges = ChatRights.getSuggestedLanguages(Session.getInstance().settings.languages);

            for (int i = 0; i < suggestedAges.size(); i++) {
                String item = suggestedAges.get(i);

                AgeOptionView chip = new AgeOptionView(context, item);
                chip.setTag(item);
                ageChips.addChip(chip);

                chip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The list is changed before the selected state is flipped, so list
                        // membership and chip selection stay in step.
                        String option = (String) v.getTag();
                        if (v.isSelected()) {
                            selectedAges.remove(option);
                        } else {
                            selectedAges.add(option);
                        }
                        v.setSelected(!v.isSelected());

                        updateAgeFlag();
                        refreshFormAlpha();
                    }
                });
            }

            TextView languageLabel = new TextView(context);
            languageLabel.setText(LocaleController.getString("RoomLanguage", R.string.RoomLanguage));
            languageLabel.setTextColor(ThemeManager.getThemeColor("windowBackgroundHeaderText"));
            languageLabel.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
            languageLabel.setTypeface(AndroidUtilities.getTypeface(1));
            ageLanguage.addView(languageLabel, LayoutHelper.createFrame(-1, -2, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 0, 16, 0, 0));

            AgeGroupView languageGroup = new AgeGroupView(context);
            ageLanguage.addView(languageGroup, LayoutHelper.createLinear(-1, -2, LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT, 0, 16, 0, 0));
            languageContainer = languageGroup;

            // Three fixed language-code groups. The group that holds the first locale's language
            // decides which other device locales also get a chip.
            ArrayList<String> cis = new ArrayList<>();
            cis.add("ru");
            cis.add("be");
            cis.add("ky");
            cis.add("kk");
            cis.add("ro");
            cis.add("uk");

            ArrayList<String> west = new ArrayList<>();
            west.add("en");
            west.add("es");
            west.add("ar");
            west.add("fr");
            west.add("de");
            west.add("pl");

            ArrayList<String> india = new ArrayList<>();
            india.add("hi");
            india.add("pa");

            // Example: with locales [ru, en, uk], "ru" picks the first group, so chips appear for
            // ru and uk but not en. With a first locale in no group, only that locale gets a chip.
            if (!locales.isEmpty()) {
                Locale current = locales.get(0);
                ArrayList<String> suggested = null;
                if (cis.contains(current.getLanguage())) {
                    suggested = cis;
                } else if (west.contains(current.getLanguage())) {
                    suggested = west;
                } else if (india.contains(current.getLanguage())) {
                    suggested = india;
                }

                for (int i = 0; i < locales.size(); i++) {
                    Locale locale = locales.get(i);
                    String option = locale.getLanguage();

                    // The identity test with current matches only the first list element, so the
                    // primary locale always gets a chip.
                    if (locale == current || (suggested != null && suggested.contains(option))) {
                        AgeOptionView chip = new AgeOptionView(context, SpanFormatter.format(locale.getDisplayLanguage()));
                        chip.setTag(option);
                        languageGroup.addChip(chip);
                        chip.setOnClickListener(chipClickListener);

                        languageChips.add(chip);
                    }
                }
            }

            // Trailing untagged chip that opens the full picker. onLanguagePicked inserts new
            // chips just before it.
            AgeOptionView moreLanguages = new AgeOptionView(context, LocaleController.getString("AddLanguage", R.string.AddLanguage));
            languageGroup.addChip(moreLanguages);

            moreLanguages.setOnClickListener(v -> showLanguagePicker(context, languageGroup, v));
        }

        // On a fresh screen both lists are empty, so these keep their bits set. The alpha refresh
        // that follows is the first one after doneAction exists.
        if (room == null) {
            updateAgeFlag();
            updateLanguageFlag();
        }
        refreshFormAlpha();

        return fragmentView;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reopens the camera (code 19) or the gallery (code 20) once the permission asked for is
        // granted; a denial does nothing.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 19) {
                imagePicker.openCamera();
            } else if (requestCode == 20) {
                imagePicker.openGallery();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize mode is requested on each resume and removed again in onPause.
        AndroidUtilities.requestAdjustResize(getParentActivity(), parentLayout);
        // Re-runs the public-room check whenever the screen comes back into view.
        requestRoomUpdate();
    }

    @Override
    public void onTransitionFinished(boolean opened, boolean backward) {
        if (opened) {
            // Focus and keyboard are requested 100 ms after the opening transition ends, not while
            // it runs.
            AndroidUtilities.runOnUIThread(this::focusNameInput, 100);
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // A failed create closes the progress dialog and clears submitting, so the user can press
        // done again.
        if (id == NotificationCenter.ROOM_SAVE_FAILED) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }

            submitting = false;
        } else if (id == NotificationCenter.ROOM_CREATED) {
            if (progressDialog != null) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            }

            // The new room's id arrives as the first argument.
            int roomId = (Integer) args[0];

            // A photo uploaded before creation is attached to the new room only now, once it has
            // an id.
            if (pendingPhoto != null) {
                ChatController.getInstance().updateRoomPhoto(roomId, pendingPhoto);
            }

            if (returnScreen != null) {
                returnScreen.removeSelfFromStack();
            }

            NotificationCenter.getInstance().postNotificationName(NotificationCenter.ROOMS_CHANGED);

            // Opens the new room's chat in place of this screen, passing "instantly" set to true.
            Bundle chatArguments = new Bundle();
            chatArguments.putInt("room_id", roomId);

            chatArguments.putBoolean("instantly", true);
            presentFragment(new ChatActivity(chatArguments), true);
        } else if (id == NotificationCenter.ROOM_FULL_LOADED) {
            // Notifications for other rooms are ignored. The description is written into the field
            // only on the first arrival, so later reloads do not overwrite the user's edits.
            RoomFull description = (RoomFull) args[0];
            if (description.id == roomId) {
                if (roomDescription == null) {
                    descriptionInput.setText(description.title);
                }
                roomDescription = description;

                Room room = ChatController.getInstance().getRoom(roomId);
                // A change in the cached room's isRestricted flag replaces the local room and
                // re-runs requestRoomUpdate, which may lower publicAllowed.
                if (room != null && this.room.isRestricted != room.isRestricted) {
                    this.room = room;
                    requestRoomUpdate();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imagePicker != null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Upload results can arrive off the main thread, so handling is posted to the UI thread.
     */
    @Override
    public void onRoomInfoChanged(InputFile photo, PhotoSize small, PhotoSize big) {
        AndroidUtilities.runOnUIThread(() -> onRoomSaved(photo, small));
    }

    @Override
    public void onFragmentDestroy() {
        // Passed on first so the base class can clean up its own state before the observers are
        // removed.
        super.onFragmentDestroy();
        // Observers are removed in the same split by mode as they were added in onPrepare. They
        // stay while the screen is paused (under the photo picker), so a save's outcome still
        // reaches it.
        if (room != null) {
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ROOM_FULL_LOADED);
        } else {
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ROOM_CREATED);
            NotificationCenter.getInstance().removeObserver(this, NotificationCenter.ROOM_SAVE_FAILED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (imagePicker != null) {
            imagePicker.onPause();
        }

        AndroidUtilities.removeAdjustResize(getParentActivity(), parentLayout);
    }

    /**
     * The checks run in order and stop at the first failure: name length, photo, then (create mode
     * only) public limit, ages and languages.
     */
    private void saveRoom() {
        // submitting blocks a second save. It is cleared by ROOM_SAVE_FAILED, by either Cancel
        // button, or when the upload a save waits for reports back.
        if (submitting) {
            return;
        }

        // Uses the field's untrimmed length; fewer than 3 characters scrolls to the name field and
        // shakes it.
        int nameLength = nameInput.length();
        if (nameLength < 3) {
            scrollToView(nameInput, 0);
            // The shake starts 200 ms after the scroll begins.
            AndroidUtilities.delay(200);
            AndroidUtilities.shakeView(nameInput, 2.0f);
            return;
        }

        // A photo is required in both modes; without one the avatar is scrolled to and shaken.
        if (avatar == null) {
            scrollToView(avatarView, 0);
            AndroidUtilities.shakeView(avatarView, 2.0f);
            return;
        }

        // Only creation is limited. A false publicAllowed shows the limit alert, which can lead to
        // the public rooms list.
        if (room == null && !publicAllowed) {
            showRoomLimitAlert();
            return;
        }

        if (room == null) {
            if (selectedAges.isEmpty()) {
                AndroidUtilities.shakeView(ageContainer, 2);
                return;
            }

            if (selectedLanguages.isEmpty()) {
                AndroidUtilities.shakeView(languageContainer, 2);
                return;
            }
        }

        // Set before either path, so a second press while waiting or creating returns at the top.
        submitting = true;
        // The photo is still uploading; saving resumes once the upload reports back.
        if (imagePicker.isValid()) {
            // loading tells onRoomSaved to dismiss this dialog and press done again once the
            // upload reports back.
            loading = true;
            progressDialog = new AlertDialog(getParentActivity(), 1);
            progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.setButton(Dialog.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), this::onLoadingCancel);
            progressDialog.show();

            return;
        }

        if (room == null) {
            // The outcome arrives as ROOM_CREATED or ROOM_SAVE_FAILED, and both close this dialog.
            RoomController.INSTANCE.createRoom(nameInput.getText().toString(), descriptionInput.getText().toString(), selectedAges, selectedLanguages);

            progressDialog = new AlertDialog.Builder(getParentActivity()).create();
            progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            // Cancel only closes the dialog and allows a new press; it does not undo the
            // createRoom call already sent.
            progressDialog.setButton(Dialog.BUTTON_NEGATIVE, LocaleController.getString("Cancel", R.string.Cancel), (dialog, which) -> {
                submitting = false;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    FileLog.error(e);
                }
            });
            progressDialog.show();
        } else {
            // Edit mode sends an update only for a field that differs from the loaded value, then
            // closes at once without waiting for replies.
            if (!room.title.equals(nameInput.getText().toString())) {
                ChatController.getInstance().updateRoomTitle(roomId, nameInput.getText().toString());
            }

            // No description update is sent before the full info has loaded, since there is
            // nothing to compare against.
            if (roomDescription != null && (!roomDescription.title.equals(descriptionInput.getText().toString()))) {
                ChatController.getInstance().updateRoomDescription(roomId, descriptionInput.getText().toString(), false, roomDescription);
            }

            if (pendingPhoto != null) {
                ChatController.getInstance().updateRoomPhoto(roomId, pendingPhoto);
            } else if (avatar == null && room.photo instanceof RoomPhotoFull) {
                ChatController.getInstance().updateRoomPhoto(roomId, null);
            }
            finishFragment();
        }
    }

    /**
     * Returns true only if the name trimmed by AndroidUtilities.trimText keeps at least 3
     * characters; for example, "  ab " trimmed to "ab" fails.
     */
    private boolean isNameValid(String text) {
        text = AndroidUtilities.trimText(text);
        return text.length() >= 3;
    }

    /**
     * Sets the age bit while no age is chosen and clears it otherwise.
     */
    private void updateAgeFlag() {
        errorFlags = selectedAges.isEmpty() ? errorFlags | ROOM_AGE_ERROR : errorFlags & ~ROOM_AGE_ERROR;
    }

    /**
     * Same rule as updateAgeFlag, for the language bit.
     */
    private void updateLanguageFlag() {
        errorFlags = selectedLanguages.isEmpty() ? errorFlags | ROOM_LANGUAGE_ERROR : errorFlags & ~ROOM_LANGUAGE_ERROR;
    }

    /**
     * Does nothing before onCreateView has created doneAction. Otherwise the button is fully
     * opaque only when no bit is set, and dimmed to 0.3 alpha otherwise.
     */
    private void refreshFormAlpha() {
        if (doneAction == null) {
            return;
        }
        doneAction.setAlpha(errorFlags == 0 ? 1 : 0.3f);
    }

    /**
     * Scrolls only when the view is not already fully on screen; a position of 0 aligns to the
     * view's top, anything else to its bottom.
     */
    private void scrollToView(View view, final int position) {
        Rect rect = new Rect();
        scrollView.getDrawingRect(rect);
        float top = view.getY();
        float bottom = top + view.getHeight();

        // Both edges must lie strictly inside the visible rectangle, so a view touching an edge
        // still causes a scroll.
        if (rect.top < top && rect.bottom > bottom) {
            return;
        }

        scrollView.smoothScrollTo(0, position == 0 ? view.getTop() : view.getBottom());
    }

    /**
     * The dialog is built once; later calls show the same instance again.
     */
    private void showRoomLimitAlert() {
        if (limitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getParentActivity());
            builder.setCancelable(true);
            builder.setTitle(LocaleController.getString("RoomLimitAlertTitle", R.string.RoomLimitAlertTitle));
            builder.setMessage(LocaleController.getString("RoomLimitAlertText", R.string.RoomLimitAlertText));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), (dialogInterface, i) -> dialogInterface.cancel());
            builder.setPositiveButton(LocaleController.getString("View", R.string.View), this::onViewRoomsClicked);
            // Every way of closing the alert, Cancel or View, goes through onLimitDialogDismissed.
            builder.setOnDismissListener(this::onLimitDialogDismissed);
            limitDialog = builder.create();
        }
        showDialog(limitDialog);
    }

    /**
     * A restricted room sets publicAllowed to false without asking the server. Otherwise at most
     * one check runs at a time, and the flag is cleared only in onRoomCheckResult.
     */
    private void requestRoomUpdate() {
        Room room = this.room;

        if (room != null && room.isRestricted) {
            publicAllowed = false;
            return;
        }
        if (roomCheckInFlight) {
            return;
        }
        roomCheckInFlight = true;

        CheckUniqueNameRequest req = new CheckUniqueNameRequest();
        req.name = "1";
        req.room = ChatController.getInputRoom(this.room);
        // The reply comes back through onRoomRequestResponse, which hands it to the UI thread.
        NetworkManager.getInstance().sendRequest(req, this::onRoomRequestResponse);
    }

    private void focusNameInput() {
        // Guards against the delayed call running before the view has been created.
        if (nameInput != null) {
            nameInput.requestFocus();
            AndroidUtilities.showKeyboard(nameInput);
        }
    }

    /**
     * Tapping a selected chip removes it. Tapping an unselected chip while 3 are chosen shows the
     * limit alert and leaves it unselected; for example, with en, es and fr chosen, tapping de
     * changes nothing.
     */
    private void onLanguageChipClick(View view) {
        String option = (String) view.getTag();
        if (view.isSelected()) {
            selectedLanguages.remove(option);
        } else {
            if (selectedLanguages.size() >= 3) {
                showDialog(LanguageLimitAlert.create(getParentActivity()));
                return;
            }
            selectedLanguages.add(option);
        }
        view.setSelected(!view.isSelected());

        updateLanguageFlag();
        refreshFormAlpha();
    }

    /**
     * Lists every device locale in order, so the picker's index maps straight to locales in
     * onLanguagePicked.
     */
    private void showLanguagePicker(Context context, AgeGroupView languageGroup, View addChip) {
        ArrayList<String> list = new ArrayList<>();
        for (int i1 = 0; i1 < locales.size(); i1++) {
            list.add(SpanFormatter.format(locales.get(i1).getDisplayLanguage()));
        }

        ItemPickerDialog pickerDialog = new ItemPickerDialog(context, LocaleController.getString("Language", R.string.Language), list, 0);
        pickerDialog.setListener(which -> onLanguagePicked(context, languageGroup, which));
        showDialog(pickerDialog.createDialog());
    }

    /**
     * Closes the limit alert and opens the list of public rooms.
     */
    private void onViewRoomsClicked(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        presentFragment(new PublicRoomsFragment());
    }

    /**
     * Dismissing the limit alert clears the language bit and refreshes the done button, whatever
     * the selected languages are.
     */
    private void onLimitDialogDismissed(DialogInterface dialog) {
        errorFlags &= ~ROOM_LANGUAGE_ERROR;
        refreshFormAlpha();
    }

    /**
     * Ends the wait for the upload; with loading false, a later onRoomSaved only updates the
     * avatar and does not save.
     */
    private void onLoadingCancel(DialogInterface dialog, int which) {
        loading = false;
        progressDialog = null;
        submitting = false;
        try {
            dialog.dismiss();
        } catch (Exception e1) {
            FileLog.error(e1);
        }
    }

    /**
     * Runs on the storage queue; counting down releases the wait in onPrepare even when loadRoom
     * returns null.
     */
    private void loadRoomAsync(CountDownLatch latch) {
        room = MessagesController.getInstance().loadRoom(roomId);
        latch.countDown();
    }

    /**
     * Network callbacks are moved to the UI thread before the shared flags change.
     */
    private void onRoomRequestResponse(TlObject response, StatusNotice error) {
        AndroidUtilities.runOnUIThread(() -> onRoomCheckResult(error));
    }

    /**
     * Only the error text "ROOMS_ADMIN_PUBLIC_TOO_MUCH" blocks creation; a success or any other
     * error leaves creation allowed.
     */
    private void onRoomCheckResult(StatusNotice error) {
        roomCheckInFlight = false;
        publicAllowed = error == null || !error.text.equals("ROOMS_ADMIN_PUBLIC_TOO_MUCH");
    }

    /**
     * 6 is EditorInfo.IME_ACTION_DONE, the action set on nameInput. It moves the cursor to the end
     * of the description and consumes the event; other actions are left to the default handling.
     */
    private boolean onNameEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        if (i == 6) {
            descriptionInput.requestFocus();
            descriptionInput.setSelection(descriptionInput.length());
            return true;
        }
        return false;
    }

    /**
     * Highlights the underline while the description has focus, matching the name field.
     */
    private void onDescriptionFocusChange(View view, boolean hasFocus) {
        descriptionInput.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getThemeColor(hasFocus ? "windowBackgroundHeaderText" : "windowBackgroundHintText")));
    }

    /**
     * Returning false lets the EditText still handle the touch itself.
     */
    private boolean onDescriptionTouch(View view, MotionEvent motionEvent) {
        descriptionInput.setFocusableInTouchMode(true);
        return false;
    }

    /**
     * Out-of-range positions and languages already selected are ignored. A language that already
     * has a chip selects that chip; otherwise a new chip is created for it.
     */
    private void onLanguagePicked(Context context, AgeGroupView languageGroup, int which) {
        if (which < 0 || which >= locales.size()) {
            return;
        }

        Locale loc = locales.get(which);
        String pickedLanguage = loc.getLanguage();
        if (selectedLanguages.contains(pickedLanguage)) {
            return;
        }

        boolean added = false;
        for (int i = 0; i < languageChips.size(); i++) {
            AgeOptionView child = languageChips.get(i);
            if (child.getTag() == pickedLanguage) {
                child.setSelected(true);
                selectedLanguages.add(pickedLanguage);
                added = true;
                break;
            }
        }

        if (!added) {
            AgeOptionView option = new AgeOptionView(context, SpanFormatter.format(loc.getDisplayLanguage()));
            option.setTag(pickedLanguage);

            // Insert before the trailing "add language" chip.
            languageGroup.insertChip(option, languageGroup.getChildCount() - 1);
            option.setOnClickListener(chipClickListener);
            languageChips.add(option);

            // The new chip is always kept, but it is selected only while fewer than 3 languages
            // are chosen; otherwise the limit alert is shown.
            if (selectedLanguages.size() >= 3) {
                showDialog(LanguageLimitAlert.create(getParentActivity()));
            } else {
                option.setSelected(true);
                selectedLanguages.add(pickedLanguage);
            }
        }

        updateLanguageFlag();
        refreshFormAlpha();
    }

    /**
     * Keeps the upload handle for saving and shows the uploaded small size as the avatar, which
     * also satisfies the photo check in saveRoom.
     */
    private void onRoomSaved(InputFile photo, PhotoSize small) {
        pendingPhoto = photo;

        avatar = small.location;
        avatarView.loadImage(avatar, "55_55", "webp", avatarPlaceholder);

        // Only a save parked in the upload wait is resumed here.
        if (loading) {

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                FileLog.error(e);
            }
            // The waiting save is over, so the press below saves again.
            loading = false;
            submitting = false;
            // Clicking done routes back through the action bar listener into saveRoom, which runs
            // the checks again.
            doneAction.performClick();
        }
    }


    /**
     * Placeholder avatar: a filled circle the width of its bounds with the camera icon centered in
     * it, drawn with the shared static paint and icon.
     */
    private static class PhotoPlaceholderDrawable extends Drawable {
        private PhotoPlaceholderDrawable(Context context) {
            // The first instance loads the shared icon and paint; later instances reuse them,
            // whatever context they are given.
            if (cameraIcon == null) {
                cameraIcon = ContextCompat.getDrawable(context, R.drawable.ic_camera_w);
                circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                circlePaint.setColor(0xff2979d7);
            }
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            int size = bounds.width();
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            // The circle uses the bounds' width for both axes, so the bounds are expected to be
            // square.
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, circlePaint);
            // Centers the icon at its own size. For example, bounds 112 wide with a 48-pixel icon
            // give left and top 32 and right and bottom 80.
            cameraIcon.setBounds((size - cameraIcon.getIntrinsicWidth()) / 2, (size - cameraIcon.getIntrinsicHeight()) / 2, (size - cameraIcon.getIntrinsicWidth()) / 2 + cameraIcon.getIntrinsicWidth(), (size - cameraIcon.getIntrinsicHeight()) / 2 + cameraIcon.getIntrinsicHeight());
            cameraIcon.draw(canvas);
        }

        /**
         * Alpha and color filters are ignored; the drawable always paints with the shared paint.
         */
        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // Reported as translucent because the area outside the circle is left unpainted.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
