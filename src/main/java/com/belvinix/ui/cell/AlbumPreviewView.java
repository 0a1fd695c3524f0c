/*
 * Renders an album attachment inside a chat message cell: a title line, an optional caption, and
 * either a grid of photo tiles or a centred placeholder message. loadData resolves the message's
 * dialog and builds a PreviewData, and setDataProvider turns it into text layouts and one
 * ImageReceiver per usable photo. Per-slot state is kept in parallel lists and fixed arrays of
 * four, all indexed by receiver position. updateImage tracks each slot's download state, and the
 * ImageLoader callbacks route progress back to it. onMeasure, onLayout and drawContent size and
 * place the tiles, and touches go to the delegate or start and pause downloads.
 */
package com.belvinix.ui.cell;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;

import com.belvinix.AssetFileManager;
import com.belvinix.AndroidUtilities;
import com.belvinix.BitmapUtils;
import com.belvinix.ImageReceiver;
import com.belvinix.ImageLoader;
import com.belvinix.LocaleController;
import com.belvinix.TextFormatter;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.ChatManager2;
import com.belvinix.ChatUtils;
import com.belvinix.schema.Album;
import com.belvinix.schema.ChatSettingsFull;
import com.belvinix.schema.ChatSettingsShort;
import com.belvinix.schema.FileLocationBase;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.MessageMedia;
import com.belvinix.schema.SingleLongRecord;
import com.belvinix.schema.UpdateMessage;
import com.belvinix.schema.User;
import com.belvinix.ui.components.IndentSpan;
import com.belvinix.ui.components.RadialProgress;
import com.belvinix.ui.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;

public class AlbumPreviewView extends BaseMessageCell implements BaseMessageCell.ImageReceiverHolder, ImageReceiver.ImageReceiverDelegate, ImageLoader.ImageLoadListener {
    /**
     * Per slot, index 0 holds the like-count text and index 1 the comment-count text.
     */
    private StaticLayout[][] countLayouts;
    /**
     * Bit i is set once slot i's preview file exists or the slot is the overflow tile; cleared in
     * setDataProvider.
     */
    private int loadedMask;
    private StaticLayout titleLayout;
    private StaticLayout placeholderLayout;
    private StaticLayout overflowLayout;
    /**
     * Title and caption origins, computed in onLayout and used by drawContent and hit testing.
     */
    private int titleX;
    private int titleY;
    private StaticLayout captionLayout;
    private int captionX;
    private int captionY;

    /**
     * These three lists stay parallel to activeReceivers: one entry of each is added per slot, and
     * all are cleared together.
     */
    private ArrayList<PhotoSize> fullImages = new ArrayList<>();
    private ArrayList<PhotoSize> displayImages = new ArrayList<>();
    private ArrayList<PhotoSize> thumbImages = new ArrayList<>();

    /**
     * Pool of receivers: setDataProvider moves every active receiver here so a rebind reuses them
     * instead of allocating.
     */
    private ArrayList<ImageReceiver> freeReceivers = new ArrayList<>();
    private ArrayList<ImageReceiver> activeReceivers = new ArrayList<>();

    /**
     * Created lazily per slot in setDataProvider and kept across rebinds.
     */
    private RadialProgress[] overlays = new RadialProgress[4];

    private boolean[] pressedDown = new boolean[4];
    private boolean[] pausedFlags = new boolean[4];
    /**
     * Values set here are -1 (preview present, no button), 0 (idle, download button) and 1
     * (downloading); the value indexes ThemeManager.roundButtonIcons.
     */
    private int[] downloadStates = new int[4];
    /**
     * 1 while the slot's round button is held, selecting the pressed icon variant.
     */
    private int[] pressStates = new int[4];

    private boolean titlePressed = false;
    /**
     * Cleared only for the unavailable placeholders, and it gates only the title tap.
     */
    private boolean clickEnabled;

    private AlbumPreviewDelegate delegate;

    /**
     * Carries what loadData extracts from the message into setDataProvider.
     */
    private static class PreviewData {
        public CharSequence title;
        public int flags;
        public CharSequence caption;
        public int totalCount;
        public ArrayList<Photo> previewMessages;
        public int placeholderType; //0 - нет фотографий, 1 - альбом недоступен, 2 - фотография недоступна
    }

    /**
     * The text sizes are written onto ThemeManager's paints, which every instance sets to the same
     * values.
     */
    public AlbumPreviewView(Context context) {
        super(context);

        countLayouts = new StaticLayout[4][2];

        ThemeManager.captionPaint.setTextSize(AndroidUtilities.dp(16));
        ThemeManager.linkPaint.setTextSize(AndroidUtilities.dp(12));
        ThemeManager.albumMorePaint.setTextSize(AndroidUtilities.dp(24));
        ThemeManager.albumEmptyPaint.setTextSize(AndroidUtilities.dp(14));
        ThemeManager.hintPaint.setTextSize(AndroidUtilities.dp(14));
    }

    /**
     * Returns null for state -1, so a loaded slot draws no button, and marks the overlay to
     * animate from its previous icon.
     */
    private Drawable getIconDrawable(int i) {
        overlays[i].setAnimatePrevious(true);
        return downloadStates[i] < 0 || downloadStates[i] >= 4 ? null : ThemeManager.roundButtonIcons[downloadStates[i]][pressStates[i]];
    }

    /**
     * From state 0 it starts loading: it clears the pause flag, resets progress, binds the display
     * image over the blurred thumbnail and moves to state 1. From state 1 it cancels the load and
     * records the pause, so updateImage will not auto-resume. Any other state returns without
     * invalidating.
     */
    private void toggleReceiver(int num, boolean enter) {
        if (downloadStates[num] == 0) {
            pausedFlags[num] = false;
            overlays[num].setProgress(0, false);
            PhotoSize photo = displayImages.get(num);
            PhotoSize thumb = thumbImages.get(num);
            activeReceivers.get(num).setImage(photo.location, null, null, null, thumb.location, "80_80_b2", photo.fileSize, null, displayImages.get(num) != fullImages.get(num) ? 1 : 0);
            downloadStates[num] = 1;
            overlays[num].setBackground(getIconDrawable(num), true, enter);
        } else if (downloadStates[num] == 1) {
            pausedFlags[num] = true;
            BitmapUtils.getInstance().cancelLoadingForImageReceiver(activeReceivers.get(num));
            activeReceivers.get(num).cancelLoadImage();
            downloadStates[num] = 0;
            overlays[num].setBackground(getIconDrawable(num), false, enter);
        } else {
            return;
        }
        invalidate();
    }

    private void notifyItemClicked(int num) {
        if (delegate != null) {
            // With an overflow label shown, any index of 3 or more is reported as 0, so the "+N"
            // tile opens the album from its first photo.
            if (overflowLayout != null && num >= 3) {
                num = 0;
            }
            delegate.onPhotoClicked(num, fullImages.get(num).location);
        }
    }

    private void resetLayouts() {
        titleLayout = placeholderLayout = overflowLayout = captionLayout = null;
        titleX = titleY = captionX = captionY = 0;
        clickEnabled = true;
    }

    /**
     * The returned receiver is always appended to activeReceivers, so its slot index is
     * activeReceivers.size() - 1 right after the call.
     */
    private ImageReceiver getFreeReceiver() {
        ImageReceiver result;
        if (!freeReceivers.isEmpty()) {
            result = freeReceivers.get(0);
            freeReceivers.remove(0);
        } else {
            result = new ImageReceiver(this);
            result.setRoundRadius(AndroidUtilities.dp(4));
        }
        activeReceivers.add(result);
        return result;
    }

    /**
     * Rebuilds every layout and receiver binding for new data; resetLayouts runs first so no
     * layout from the previous message survives.
     */
    private void setDataProvider(PreviewData data) {
        resetLayouts();
        loadedMask = 0;

        int maxWidth = AndroidUtilities.dp(192);
        if (data.title != null && data.title.length() > 0) {
            // The title is truncated to 192dp before emoji replacement, so it fits on one line.
            CharSequence tCut = TextUtils.ellipsize(data.title, ThemeManager.hintPaint, maxWidth, TextUtils.TruncateAt.END);
            tCut = TextFormatter.replaceEmoji(tCut, ThemeManager.hintPaint.getFontMetricsInt(), (int) ThemeManager.hintPaint.getTextSize(), false);
            titleLayout = new StaticLayout(tCut, ThemeManager.hintPaint, maxWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        }
        applyFlags(data.flags);
        hasTextContent = false;

        if (data.caption != null && data.caption.length() > 0) {
            captionLayout = new StaticLayout(data.caption, ThemeManager.captionPaint, AndroidUtilities.dp(180), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
            hasTextContent = true;
        }

        // A placeholder replaces the grid when the data is marked unavailable or has no photos.
        // Only the unavailable cases disable the title tap; an empty album keeps it clickable.
        if (data.placeholderType > 0 || data.previewMessages == null || data.previewMessages.isEmpty()) {
            int width = AndroidUtilities.dp(180);
            if (data.placeholderType > 0) {
                String errorString;
                if (data.placeholderType == 1) {
                    errorString = LocaleController.getString("AlbumUnavailable", com.belvinix.avatar.chat.R.string.AlbumUnavailable);
                } else {
                    errorString = LocaleController.getString("PhotoUnavailable", com.belvinix.avatar.chat.R.string.PhotoUnavailable);
                }
                placeholderLayout = new StaticLayout(errorString, ThemeManager.albumEmptyPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
                clickEnabled = false;
            } else {
                placeholderLayout = new StaticLayout(LocaleController.getString("NoPhotos", com.belvinix.avatar.chat.R.string.NoPhotos), ThemeManager.albumEmptyPaint, width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
            }
            hasTextContent = true;
        } else if (data.totalCount > data.previewMessages.size()) {
            // The last tile sits under the label, so it is counted as hidden: 4 previews with
            // totalCount 10 give 10 - 4 + 1 = "+7".
            int d = data.totalCount - data.previewMessages.size() + 1;
            overflowLayout = new StaticLayout("+" + d, ThemeManager.albumMorePaint, AndroidUtilities.dp(96), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        }

        // Receivers are recycled before the loop so getFreeReceiver hands them back out in slot
        // order.
        if (!activeReceivers.isEmpty()) {
            freeReceivers.addAll(activeReceivers);
            activeReceivers.clear();

            fullImages.clear();
            displayImages.clear();
            thumbImages.clear();
        }

        if (data.previewMessages != null) {
            for (int i = 0; i < data.previewMessages.size(); i++) {
                Photo messageMedia = data.previewMessages.get(i);

                // Skipped entries get no slot, so a slot index can be lower than the list index i.
                if (messageMedia == null || messageMedia instanceof SingleLongRecord) {
                    continue;
                }
                ArrayList<PhotoSize> sizes = messageMedia.sizes;

                if (sizes == null) {
                    continue;
                }
                // The largest needed size is the one closest to the screen photo size; it is what
                // onPhotoClicked reports.
                PhotoSize bigSize = AssetFileManager.getClosestPhotoSize(sizes, AndroidUtilities.getPhotoSize());
                PhotoSize displaySize;
                // the last image in an odd position is drawn large, so it uses the big size
                if ((activeReceivers.size() == 0 || activeReceivers.size() == 2) && i == data.previewMessages.size() - 1) {
                    displaySize = bigSize;
                } else {
                    // Smaller tiles use the size found for 320 instead, falling back to the big
                    // size when none is found.
                    displaySize = AssetFileManager.findPhotoSize(messageMedia.sizes, 320, true);
                    if (displaySize == null) {
                        displaySize = bigSize;
                    }
                }
                PhotoSize smallSize = AssetFileManager.getClosestPhotoSize(messageMedia.sizes, 100);

                // A photo gets a slot only when both the big size and the 100-pixel thumbnail
                // exist.
                if (bigSize != null && smallSize != null) {
                    fullImages.add(bigSize);
                    displayImages.add(displaySize);
                    thumbImages.add(smallSize);

                    ImageReceiver receiver = getFreeReceiver();

                    boolean hasMoreLayout = i == data.previewMessages.size() - 1 && overflowLayout != null;
                    FileLocationBase photo = null;
                    FileLocationBase thumb;
                    int photoSize = 0;
                    int cacheType;
                    // The overflow tile loads only the blurred thumbnail, since the "+N" label
                    // covers it.
                    if (hasMoreLayout) {
                        thumb = smallSize.location;
                        cacheType = 1;
                    } else {
                        String key = AssetFileManager.getAttachFileName(displaySize);

                        File file = AssetFileManager.getPathToAttach(displaySize);
                        // The display image is requested only when it is already on disk,
                        // auto-download is allowed, or a load is already running; otherwise only
                        // the thumbnail shows until the user taps the button.
                        if (file.exists() || (delegate != null && delegate.shouldAutoDownload()) || AssetFileManager.getInstance().isLoadingFile(key)) {
                            photo = displaySize.location;
                            photoSize = displaySize.fileSize;
                        }
                        thumb = smallSize.location;
                        // Cache type 1 marks a display size that differs from the big size, the
                        // same rule toggleReceiver and updateImage use.
                        cacheType = displaySize != bigSize ? 1 : 0;
                    }

                    receiver.setImage(photo, null, null, null, thumb, "80_80_b2", photoSize, null, cacheType);

                    int num = activeReceivers.size() - 1;
                    if (overlays[num] == null) {
                        overlays[num] = new RadialProgress(this);
                        overlays[num].setDrawBackground(false);
                        overlays[num].setProgressColor(Color.WHITE);
                    }

                    // Counts above 1000 become whole thousands by integer division: 1500 shows
                    // "1K", while exactly 1000 shows "1000".
                    String str = (messageMedia.likeCount > 1000 ? messageMedia.likeCount / 1000 + "K" : "" + messageMedia.likeCount);
                    String str2 = (messageMedia.commentCount > 1000 ? messageMedia.commentCount / 1000 + "K" : "" + messageMedia.commentCount);

                    countLayouts[num][0] = new StaticLayout(str, ThemeManager.captionWhitePaint, AndroidUtilities.dp(30), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                    countLayouts[num][1] = new StaticLayout(str2, ThemeManager.captionWhitePaint, AndroidUtilities.dp(30), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                }
            }
        }

        // Sets each slot's download state and overlay icon for the new bindings.
        updateImages(true);
    }

    @Override
    public void loadData(boolean first, boolean silent) {
        // Returns before setDataProvider when the dialog is missing or a ChatSettingsShort,
        // leaving the cell's current layouts as they are.
        Album chat = ChatManager2.getInstance().getDialog(messageObject.messageOwner.entities.count);
        if (chat == null || chat instanceof ChatSettingsShort) {
            return;
        }
        User user = UserRepository.getInstance().getUser(chat.photoCount);

        PreviewData data = new PreviewData();
        CharSequence title;
        // A single-photo attachment gets a plain title. An album title is followed by the user
        // name, with the IndentSpan covering the separating space and the name.
        if (messageObject.messageOwner.entities instanceof UpdateMessage) {
            title = LocaleController.getString("AttachAlbumPhoto", com.belvinix.avatar.chat.R.string.AttachAlbumPhoto);
        } else {
            title = LocaleController.getString("AttachAlbum", com.belvinix.avatar.chat.R.string.AttachAlbum);
            SpannableStringBuilder stringBuilder = SpannableStringBuilder.valueOf(title + " " + UserObjects.getUserName(user));
            stringBuilder.setSpan(new IndentSpan(AndroidUtilities.getTypeface(1)), title.length(), stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            title = stringBuilder;
        }
        data.title = title;

        data.flags = messageObject.messageOwner.flags;
        data.caption = messageObject.caption;

        // Hidden dialogs always get a placeholder: 2 for a single photo, 1 for an album.
        if (ChatUtils.isHidden(chat)) {
            data.placeholderType = messageObject.messageOwner.entities instanceof UpdateMessage ? 2 : 1;
        } else {
            MessageMedia media = messageObject.messageOwner.entities;
            if (media instanceof UpdateMessage) {
                // A SingleLongRecord in place of the photo means the photo is unavailable.
                if (media.photo instanceof SingleLongRecord) {
                    data.placeholderType = 2;
                } else {
                    ArrayList<Photo> previewMessages = new ArrayList<>();

                    previewMessages.add(messageObject.messageOwner.entities.photo);
                    data.previewMessages = previewMessages;
                    data.totalCount = 1;
                }
            } else if (chat instanceof ChatSettingsFull) {
                // For a full dialog, the previews come from the media and the total used for "+N"
                // comes from chat.flags.
                data.previewMessages = media.photos;
                data.totalCount = chat.flags;
            } else {
                data.placeholderType = 1;
            }
        }
        setDataProvider(data);
    }

    /**
     * Matches against the full-size location, by identity or by equal volumeId and localId, and
     * returns the receiver in the same slot.
     */
    public ImageReceiver findReceiverFor(FileLocationBase file) {
        for (int i = 0; i < fullImages.size(); i++) {
            PhotoSize previewSize = fullImages.get(i);
            FileLocationBase local = previewSize.location;
            if (local == file || (file.volumeId == local.volumeId && file.localId == local.localId)) {
                return getReceiver(i);
            }
        }
        return null;
    }

    public ImageReceiver getReceiver(int index) {
        if (index < 0 || index >= activeReceivers.size()) {
            return null;
        }
        return activeReceivers.get(index);
    }

    /**
     * Recomputes one slot's state from the file system and the loader, then redraws; out-of-range
     * indexes are ignored.
     */
    public void updateImage(int i, boolean enter) {
        if (i < 0 || i >= displayImages.size()) {
            return;
        }
        PhotoSize displaySize = displayImages.get(i);
        String key = AssetFileManager.getAttachFileName(displaySize);
        // A size with no attachable file name gets no button at all.
        if (TextUtils.isEmpty(key)) {
            overlays[i].setBackground(null, false, false);
            return;
        }

        Object fullImage = fullImages.get(i);
        // The second argument is true when the display size differs from the full size, matching
        // the cache type used when binding.
        boolean previewLoaded = AssetFileManager.getAttachFile(displaySize, displaySize != fullImage).exists();

        if (isOutgoing() && isSending()) {
            return;
        }

        // The overflow tile is treated as loaded because its full image is never fetched.
        boolean hasMoreLayout = i == activeReceivers.size() - 1 && overflowLayout != null;
        if (hasMoreLayout || previewLoaded) {
            loadedMask |= (1 << i);
            // Builds a mask with the lowest size bits set, e.g. 3 receivers give 0b111 = 7; once
            // every slot is loaded the file observer is removed.
            int mask = 0;
            int num = activeReceivers.size();
            while (num > 0) {
                mask |= (1 << num - 1);
                num--;
            }
            if (loadedMask == mask) {
                ImageLoader.getInstance().removeLoadingFileObserver(this);
            }
            downloadStates[i] = -1;
            overlays[i].setBackground(getIconDrawable(i), false, enter);
            // A slot bound with only its thumbnail in setDataProvider gets the full display image
            // once the file exists.
            if (!hasMoreLayout && activeReceivers.get(i).getImageLocation() == null) {
                activeReceivers.get(i).setImage(displaySize.location, null, null, null, thumbImages.get(i).location, "80_80_b2", displaySize.fileSize, null, displaySize != fullImage ? 1 : 0);
            }
        } else {
            // Registering the observer makes onProgress, onImageLoaded and onImageCancelled arrive
            // for this key.
            ImageLoader.getInstance().addLoadingFileObserver(key, null, this);

            // small is true when the file manager is already loading this key.
            boolean small = AssetFileManager.getInstance().isLoadingFile(key);
            float progress = 0;
            boolean active;
            if (!small) {
                active = delegate != null && delegate.shouldAutoDownload();
                // Without a running load, the state is 1 only when the delegate allows
                // auto-download and the user has not paused the slot; otherwise the download
                // button shows.
                if (pausedFlags[i] || !active) {
                    active = false;
                    downloadStates[i] = 0;
                } else {
                    downloadStates[i] = 1;
                }
            } else {
                active = true;
                downloadStates[i] = 1;

                // A running load resumes from the progress BitmapUtils has recorded, or 0 when
                // none is known.
                Float p = BitmapUtils.getInstance().getFileProgress(key);
                if (p != null) {
                    progress = p;
                }
            }
            overlays[i].setBackground(getIconDrawable(i), active, enter);
            overlays[i].setProgress(progress, false);
        }
        invalidate();
    }

    public void updateImages(boolean enter) {
        for (int i = 0; i < activeReceivers.size(); i++) {
            updateImage(i, enter);
        }
    }

    @Override
    public void onReceiverUpdated(ImageReceiver receiver, boolean memory, boolean video) {
        // Receivers not in the active list, such as pooled ones, are ignored.
        int num = activeReceivers.indexOf(receiver);
        if (num != -1) {
            updateImage(num, true);
        }
    }

    @Override
    public void onImageCancelled(String url) {
        // Finds the first slot whose bound image has this file name and refreshes it without
        // animation.
        for (int i = 0; i < activeReceivers.size(); i++) {
            if (AssetFileManager.getAttachFileName(activeReceivers.get(i).getImageLocation()).equals(url)) {
                updateImage(i, false);
                break;
            }
        }
    }

    @Override
    public void onProgress(String url, float progress) {
        for (int i = 0; i < activeReceivers.size(); i++) {
            if (AssetFileManager.getAttachFileName(activeReceivers.get(i).getImageLocation()).equals(url)) {
                overlays[i].setProgress(progress, true);
                // Progress for a slot not in state 1 means a load started elsewhere, so the state
                // and icon are recomputed.
                if (downloadStates[i] != 1) {
                    updateImage(i, false);
                }
                break;
            }
        }
    }

    @Override
    public void onImageLoaded(String url) {
        for (int i = 0; i < activeReceivers.size(); i++) {
            if (AssetFileManager.getAttachFileName(activeReceivers.get(i).getImageLocation()).equals(url)) {
                // Progress is filled to 1 first; updateImage then finds the file on disk and moves
                // the slot to state -1.
                overlays[i].setProgress(1, true);
                updateImage(i, true);
                break;
            }
        }
    }

    @Override
    public ImageReceiver getImageReceiver() {
        return activeReceivers.isEmpty() ? null : activeReceivers.get(0);
    }

    @Override
    public int getObserverTag() {
        // Asks ImageLoader to generate a tag on every call rather than storing one.
        return ImageLoader.getInstance().generateObserverTag();
    }

    @Override
    public void onDownloadIgnored(String url, float progress) {
        //do nothing
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        for (int i = 0; i < activeReceivers.size(); i++) {
            // Slots whose receiver reports true on attach are re-evaluated, since the file state
            // may have changed while detached.
            if (activeReceivers.get(i).onAttachedToWindow()) {
                updateImage(i, false);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        for (int i = 0; i < activeReceivers.size(); i++) {
            activeReceivers.get(i).onDetachedFromWindow();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions are recomputed only on a size change or on the first layout pass.
        if (changed || !wasLayout) {
            super.onLayout(changed, left, top, right, bottom);
            contentY = AndroidUtilities.dp(2);

            if (titleLayout != null) {
                if (isOutgoing()) {
                    // Outgoing titles are right-aligned, leaving room for the status text plus
                    // 8dp; incoming titles start 2dp inside the content.
                    titleX = contentX + contentWidth - (int) titleLayout.getLineWidth(0) - (int) titleLayout.getLineLeft(0) - AndroidUtilities.dp(2) - (statusWidth + AndroidUtilities.dp(8));
                } else {
                    titleX = contentX - (int) titleLayout.getLineLeft(0) + AndroidUtilities.dp(2);
                }
                titleY = contentY + contentHeight + AndroidUtilities.dp(4);
            }

            if (captionLayout != null) {
                captionX = contentX + AndroidUtilities.dp(7);
                // The caption sits inside the bottom of the content area, 10dp above its lower
                // edge, in the space onMeasure added for it.
                captionY = contentY + contentHeight - captionLayout.getHeight() - AndroidUtilities.dp(10);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;

        int totalHeight = 0;
        if (activeReceivers.size() > 0) {
            if (activeReceivers.size() == 3) {
                height += AndroidUtilities.dp(97) * 2;
                totalHeight = AndroidUtilities.dp(289);
            } else {
                height += AndroidUtilities.dp(97) * (int) Math.floor(activeReceivers.size() / 2.0);
                height += AndroidUtilities.dp(192) * (activeReceivers.size() % 2);
                totalHeight = AndroidUtilities.dp(289 - 92);
            }
            // Despite its name, totalHeight holds the content width here.
            contentWidth = totalHeight;
        } else if (placeholderLayout != null) {
            totalHeight = AndroidUtilities.dp(180);
            height += totalHeight;
            contentWidth = totalHeight;
        }

        if (captionLayout != null) {
            height += captionLayout.getHeight() + AndroidUtilities.dp(16);
        }
        // contentHeight includes the caption but not the title, which onLayout places below it.
        contentHeight = height;

        if (titleLayout != null) {
            height += titleLayout.getHeight() + AndroidUtilities.dp(8);
        }
        height += AndroidUtilities.dp(4);
        // The cell is never shorter than 100dp and always takes the full measured width.
        height = Math.max(height, AndroidUtilities.dp(100));

        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        int x = (int) event.getX();
        int y = (int) event.getY();

        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            titlePressed = false;
            for (int i = 0; i < 4; i++) {
                pressedDown[i] = false;
                pressStates[i] = 0;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The title is hit-tested first, and a title press blocks tile hit testing for this
            // gesture.
            if (titleLayout != null && x >= titleX && x <= titleX + titleLayout.getWidth() && y >= titleY && y <= titleY + titleLayout.getHeight()) {
                result = true;
                titlePressed = true;
            }

            if (!result) {
                for (int i = 0; i < activeReceivers.size(); i++) {
                    ImageReceiver receiver = activeReceivers.get(i);
                    int left = receiver.getImageX();
                    int top = receiver.getImageY();
                    int right = receiver.getImageX2();
                    int bottom = receiver.getImageY2();

                    if (x >= left && x <= right && y >= top && y <= bottom) {
                        // The round button is a 48dp square centred on the tile; it is pressable
                        // only while the slot is not in state -1.
                        int bx = right - receiver.getImageWidth() / 2 - AndroidUtilities.dp(24);
                        int by = bottom - receiver.getImageHeight() / 2 - AndroidUtilities.dp(24);
                        if (downloadStates[i] != -1 && x >= bx && x <= bx + AndroidUtilities.dp(48) && y >= by && y <= by + AndroidUtilities.dp(48)) {
                            pressStates[i] = 1;
                            invalidate();
                        } else {
                            pressedDown[i] = true;
                        }
                        result = true;
                        // In selection mode a tile press is dropped and the event is not consumed,
                        // but a button press still is.
                        if (pressedDown[i] && isSelectionMode()) {
                            pressedDown[i] = false;
                            result = false;
                        }
                        break;
                    }
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (titlePressed) {
                titlePressed = false;
                if (clickEnabled && delegate != null) {
                    delegate.onTitleClicked();
                }
            } else {
                for (int i = 0; i < activeReceivers.size(); i++) {
                    if (pressStates[i] == 1) {
                        pressStates[i] = 0;
                        playSoundEffect(SoundEffectConstants.CLICK);
                        // After toggling, the overlay swaps to the icon for the new state.
                        toggleReceiver(i, false);
                        overlays[i].swapBackground(getIconDrawable(i));
                    } else if (pressedDown[i]) {
                        pressedDown[i] = false;
                        // A tile opens only in state -1 or 2, so tiles still downloading or idle
                        // ignore the tap.
                        if (downloadStates[i] == -1 || downloadStates[i] == 2) {
                            playSoundEffect(SoundEffectConstants.CLICK);
                            notifyItemClicked(i);
                        }
                    } else {
                        continue;
                    }
                    invalidate();
                }
            }
        }
        return result;
    }

    /**
     * shouldAutoDownload is read while binding, so a delegate set after loadData only affects
     * later updates.
     */
    public void setDelegate(AlbumPreviewDelegate value) {
        delegate = value;
    }

    @Override
    protected void drawContent(Canvas canvas, BaseMessageCell.StatusPosition contentInfo) {
        if (titleLayout != null) {
            canvas.save();
            canvas.translate(titleX, titleY);
            titleLayout.draw(canvas);
            canvas.restore();
        }

        int startX = contentX + AndroidUtilities.dp(2);
        int startY = contentY;
        int count = activeReceivers.size();

        // Tiles are laid out in 97dp steps from the top-left. With 4 tiles they go (0,0), (97,0),
        // (0,97), (97,97). With 3 tiles the small pair stacks at (0,0) and (0,97), then the large
        // tile sits at (97,0). An odd last tile is drawn at 193dp.
        for (int i = 0; i < count; i++) {
            ImageReceiver receiver = activeReceivers.get(i);

            if (count % 2 != 0 && i == count - 1) {
                receiver.setImageCoords(startX, startY, AndroidUtilities.dp(193), AndroidUtilities.dp(193));
            } else {
                receiver.setImageCoords(startX, startY, AndroidUtilities.dp(96), AndroidUtilities.dp(96));
                if ((i + 1) % 2 == 0) {
                    if (count == 3) {
                        startX += AndroidUtilities.dp(97);
                        startY -= AndroidUtilities.dp(97);
                    } else {
                        startX -= AndroidUtilities.dp(97);
                        startY += AndroidUtilities.dp(97);
                    }
                } else {
                    if (count == 3) {
                        startY += AndroidUtilities.dp(97);
                    } else {
                        startX += AndroidUtilities.dp(97);
                    }
                }
            }
            // The delegate can hide a tile, for example while its image is shown elsewhere.
            receiver.setVisible(delegate == null || !delegate.isImageHidden(receiver.getImageLocation()), false);
            receiver.draw(canvas);

            StaticLayout layout;
            // Every drawn branch calls save, and the shared restore after layout.draw keeps them
            // paired; tiles without a bitmap skip the overlay, badge and restore.
            if (i == activeReceivers.size() - 1 && overflowLayout != null) {
                canvas.save();
                canvas.translate(receiver.getImageX() + receiver.getImageWidth() / 2.0f - overflowLayout.getWidth() / 2.0f,
                        receiver.getImageY() + receiver.getImageHeight() / 2.0f - overflowLayout.getHeight() / 2.0f);
                layout = overflowLayout;
            } else if (receiver.hasBitmapImage()) {
                int bx = receiver.getImageX2() - receiver.getImageWidth() / 2 - AndroidUtilities.dp(24);
                int by = receiver.getImageY2() - receiver.getImageHeight() / 2 - AndroidUtilities.dp(24);
                overlays[i].setProgressRect(bx, by, bx + AndroidUtilities.dp(48), by + AndroidUtilities.dp(48));
                overlays[i].draw(canvas);

                int countLayoutX = receiver.getImageX() + AndroidUtilities.dp(6);
                int countLayoutY = receiver.getImageY2() - AndroidUtilities.dp(26);
                int likesLayoutL = (int) countLayouts[i][0].getLineWidth(0);
                int commentsLayoutL = (int) countLayouts[i][1].getLineWidth(0);

                // The badge pill spans both count widths plus 46dp of icons and gaps, sitting 6dp
                // in from the left and 26dp above the bottom.
                setDrawableBounds(ThemeManager.commentsCountIcon, countLayoutX, countLayoutY, likesLayoutL + commentsLayoutL + AndroidUtilities.dp(46), AndroidUtilities.dp(20));
                ThemeManager.commentsCountIcon.draw(canvas);

                setDrawablePosition(ThemeManager.likeCountIcon, countLayoutX + AndroidUtilities.dp(6), countLayoutY + AndroidUtilities.dp(5));
                ThemeManager.likeCountIcon.draw(canvas);

                setDrawablePosition(ThemeManager.circleIcon, countLayoutX + AndroidUtilities.dp(24) + likesLayoutL, countLayoutY + AndroidUtilities.dp(4));
                ThemeManager.circleIcon.draw(canvas);

                canvas.save();
                canvas.translate(countLayoutX + AndroidUtilities.dp(20), countLayoutY + AndroidUtilities.dp(3));
                countLayouts[i][0].draw(canvas);

                // This translate is relative to the previous one, moving past the like text plus
                // 19dp.
                canvas.translate(likesLayoutL + AndroidUtilities.dp(19), 0);
                layout = countLayouts[i][1];
            } else {
                continue;
            }
            layout.draw(canvas);
            canvas.restore();
        }

        if (placeholderLayout != null) {
            Drawable drawable = ThemeManager.albumIcon;
            // SRC_IN recolours the album icon's shape with the translucent grey.
            drawable.setColorFilter(0x808E9296, PorterDuff.Mode.SRC_IN);
            // The icon is centred horizontally, with its bottom 10dp above the content's vertical
            // centre.
            setDrawableBounds(drawable, contentX + contentWidth / 2 - drawable.getIntrinsicWidth() / 2, contentY + contentHeight / 2 - AndroidUtilities.dp(10) - drawable.getIntrinsicHeight(), drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawable.draw(canvas);

            canvas.save();
            canvas.translate(contentX, (contentY + contentHeight) / 2.0f);
            placeholderLayout.draw(canvas);
            canvas.restore();
        }

        if (captionLayout != null) {
            canvas.save();
            canvas.translate(captionX, captionY);
            captionLayout.draw(canvas);
            canvas.restore();
        }

        // The status text is drawn inline after the title line, 20dp below the content area.
        if (statusLayout != null && titleLayout != null) {
            contentInfo.visible = true;
            contentInfo.overlay = false;
            contentInfo.inline = true;
            contentInfo.x = titleX + (int) titleLayout.getLineWidth(0) + (int) titleLayout.getLineLeft(0) + statusWidth + AndroidUtilities.dp(8);
            contentInfo.y = contentY + contentHeight + AndroidUtilities.dp(20);
        }
    }

    /**
     * Host callbacks: tile and title taps, the auto-download policy and per-image hiding.
     */
    public interface AlbumPreviewDelegate {
        void onTitleClicked();

        void onPhotoClicked(int num, FileLocationBase file);

        boolean shouldAutoDownload();

        boolean isImageHidden(FileLocationBase file);
    }
}
