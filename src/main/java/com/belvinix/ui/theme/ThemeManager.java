/*
 * Holds the app's color theme and the shared paints and drawables that views draw with, and
 * recolors them whenever the theme changes. A theme is either the built-in default, which has no
 * color file and takes every key from the defaults table, or a theme whose key=value color file is
 * read into currentColors. getThemeColor looks a key up there, then through its alias, then in the
 * defaults. Each init method builds one group of paints once, and that group's update method
 * recolors it, returning early until the group exists. applyTheme saves the choice if asked,
 * reloads colors, runs every update method, recolors the action bar background and posts a
 * themeChanged notification on the UI thread.
 */
package com.belvinix.ui.theme;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.text.TextPaint;

import androidx.core.content.ContextCompat;

import com.belvinix.AndroidUtilities;
import com.belvinix.ApplicationLoader;
import com.belvinix.NotificationCenter;
import com.belvinix.ThemeChangeEvent;
import com.belvinix.Utilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.log.FileLog;
import com.belvinix.prefs.PrefsLocator;
import com.belvinix.prefs.PrefsStore;
import com.belvinix.ui.components.AvatarDrawable;
import com.belvinix.ui.components.RoundedIconDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * All state is static. The static block runs at class load and applies the saved theme before
 * fields declared below it get their initializers. Anything applyTheme touches at that moment must
 * therefore be set above the block or be guarded by a null check; the update methods pass because
 * no paints exist yet.
 */
@SuppressWarnings("ConstantConditions")
public class ThemeManager {
	/**
	 * Guards only the creation of the four base chat text paints in initChatResources; no other
	 * method here takes this lock.
	 */
	private static final Object themeLock = new Object();
	// keys that take the color of another key when the current theme does not define them
	private static HashMap<String, String> colorAliases = new HashMap<>();
	/**
	 * Fallback colors as ARGB ints; getDefaultColor answers 0xffff0000 for any key missing here.
	 */
	private static HashMap<String, Integer> defaultColors = new HashMap<>();
	/**
	 * Selectable themes in the order added: Default, then Dark.
	 */
	private static ArrayList<ThemeInfo> themes;
	/**
	 * Theme lookup by name, used by the static block for the saved preference value and by
	 * toggleDarkTheme.
	 */
	private static HashMap<String, ThemeInfo> themesByName;
	/**
	 * Colors of the active theme. The map is empty for the default theme, so every lookup falls
	 * through to the alias and then the defaults table. For any other theme applyTheme replaces
	 * the whole map.
	 */
	private static HashMap<String, Integer> currentColors;
	/**
	 * isDefaultTheme, resetTheme and toggleDarkTheme compare against this object by identity, not
	 * by name.
	 */
	private static ThemeInfo defaultTheme;
	/**
	 * Set by applyTheme only after the save and color-loading steps have finished without
	 * throwing.
	 */
	private static ThemeInfo currentTheme;

	/**
	 * Shared drawables, null until the init method that makes them has run: feedAvatarDrawable
	 * comes from initFeedResources, the comment avatars from initCommentResources or
	 * updateCommentColors, and the rest from initChatResources.
	 */
	public static Drawable
		feedAvatarDrawable,
		catIllustration,
		albumIcon,
		likeCountIcon,
		unlikeIcon,
		commentsCountIcon,
		photoUnavailableIcon,
		timerIcon,
		giftIcon,
		errorIcon,
		circleIcon,
		placeholderIconLight,
		placeholderIconDark,
		shadowDrawable,
		commentDeletedAvatar,
		commentDeletedAvatarSmall;

	/**
	 * Made in initFeedResources; updateFeedColors sets both its color and its icon tint on every
	 * theme change.
	 */
	public static RoundedIconDrawable feedPlaceholder;

	/**
	 * Created by initFeedResources and initCommentResources and colored by updateFeedColors and
	 * updateCommentColors.
	 */
	public static Paint
		feedDividerPaint,
		feedSelectedPaint,
		feedSuccessPaint,
		commentExpandBackgroundPaint,
		commentDividerPaint;

	/**
	 * Sizes and typefaces are fixed when initCommentResources creates them; only their colors
	 * change with the theme.
	 */
	public static TextPaint
		commentNicknamePaint,
		commentMessagePaint,
		commentDatePaint,
		commentExpandPaint;

	// Names some views use for resources made here under other names. Each is assigned the same
	// object right where the one it stands for is made, so recoloring reaches both.
	public static Drawable
		deletedAvatar, // commentDeletedAvatar
		deletedReplyAvatar, // commentDeletedAvatarSmall
		swipeReplyDrawable, // replyIcon
		swipeReplyDrawableRtl; // forwardIcon, the mirrored arrow for a right-to-left swipe

	public static TextPaint
		replyNamePaint, // replyTitlePaint
		feedJoinPaint, // feedHeaderPaint
		feedCounterPaint; // feedTitlePaint, as in the album count badges

	public static Paint feedCounterBackgroundPaint; // feedSuccessPaint, as in the album count badges

	// Background of action bars drawn by views over other screens (the comments sheet). Declared
	// before the static block, whose applyTheme colors it.
	public static ColorDrawable actionBarBackground = new ColorDrawable();

	static {
		// Default theme colors. Any key a theme file leaves out needs an entry here, directly or
		// through colorAliases, or it draws in the 0xffff0000 fallback.
		defaultColors.put("windowBackground", 0xffffffff);
		defaultColors.put("windowBackground2", 0xffffffff);
		defaultColors.put("windowBackgroundPrimaryText", 0xff222222);
		defaultColors.put("windowBackgroundSecondaryText", 0xff8e9296);
		defaultColors.put("windowBackgroundHintText", 0x4d000000);
		defaultColors.put("windowBackgroundHeaderText", 0xff2979d7);
		defaultColors.put("windowBackgroundSuccessText", 0xff67bb43);
		defaultColors.put("windowBackgroundWarningText", 0xfff3475d);
		defaultColors.put("windowBackgroundIcon", 0xff8e9296);
		defaultColors.put("windowBackgroundPlaceholder", 0xfff2f2f2);
		defaultColors.put("windowBackgroundFullWidthButton", 0xfff7f7f7);
		defaultColors.put("divider", 0xffebebeb);
		defaultColors.put("dividerFat", 0xfff7f7f7);
		defaultColors.put("switchThumb", 0xfff1f1f1);
		defaultColors.put("switchTrack", 0xffc6c5c5);
		defaultColors.put("switchThumbChecked", 0xff2979d7);
		defaultColors.put("switchTrackChecked", 0xff94bceb);
		defaultColors.put("scrollBarThumb", 0xffd9d9d9);
		defaultColors.put("scrollBarTrack", 0xffeeeeee);
		defaultColors.put("floatingButton", 0xff22252c);
		defaultColors.put("radio", 0xff8e9296);
		defaultColors.put("radioChecked", 0xff2979d7);
		defaultColors.put("checkbox", 0xff8e9296);
		defaultColors.put("checkboxChecked", 0xff2979d7);
		defaultColors.put("fatCheckBoxBackground", 0xffffffff);
		defaultColors.put("fatCheckBoxBackgroundSelected", 0xffedeff1);
		defaultColors.put("fatCheckBoxBackgroundOutline", 0xfff4f4f4);
		defaultColors.put("fatCheckBoxStroke", 0xffc0c2c4);
		defaultColors.put("alertDialogBackground", 0xffffffff);
		defaultColors.put("alertDialogPrimaryText", 0xff222222);
		defaultColors.put("alertDialogSecondaryText", 0xff8e9296);
		defaultColors.put("alertDialogIcon", 0xff898989);
		defaultColors.put("actionBarDefault", 0xff263238);
		defaultColors.put("actionBarDefaultIcon", 0xffffffff);
		defaultColors.put("actionBarDefaultSelector", 0xff222222);
		defaultColors.put("actionBarDefaultSubmenuBackground", 0xffffffff);
		defaultColors.put("actionBarDefaultSubmenuItem", 0xff222222);
		defaultColors.put("actionBarDefaultSearch", 0xffffffff);
		defaultColors.put("actionBarDefaultSearchPlaceholder", 0x88ffffff);
		defaultColors.put("drawerMenuBackground", 0xffffffff);
		defaultColors.put("drawerMenuItemText", 0xff222222);
		defaultColors.put("drawerMenuItemIcon", 0xff8e9296);
		defaultColors.put("drawerBottomText", 0xff8e9296);
		defaultColors.put("headerSection", 0xfff2f2f2);
		defaultColors.put("headerSectionText", 0xff8e9296);
		defaultColors.put("searchBackground", 0xfff5f5f5);
		defaultColors.put("searchActionBarBackground", 0xffffffff);
		defaultColors.put("searchInputText", 0xff222222);
		defaultColors.put("searchInputCursor", 0xff2979d7);
		defaultColors.put("feedBackgroundSelected", 0xfffafafa);
		defaultColors.put("feedText", 0xff999999);
		defaultColors.put("feedHighlightText", 0xff202020);
		defaultColors.put("feedDivider", 0xffe6e6e6);
		defaultColors.put("wardrobeBottomBackground", 0xfff7f7f7);
		defaultColors.put("wardrobeClothesText", 0xff8e9296);
		defaultColors.put("wardrobeClothesSelectedBackground", 0xffeef0f2);
		defaultColors.put("wardrobeClothesCheckbox", 0xff67bb43);
		defaultColors.put("wardrobeCoinsPackBackground", 0xffedeff1);
		defaultColors.put("wardrobeCoinsPackTappedBackground", 0xffe1e3e5);
		defaultColors.put("wardrobeTabsPanelBackground", 0xffffffff);
		defaultColors.put("wardrobeTabsPanelSelector", 0xffe6eaf0);
		defaultColors.put("wardrobeTabsPanelIcon", 0xff8e9296);
		defaultColors.put("wardrobeTabsPanelIconSelected", 0xff2979d7);
		defaultColors.put("wardrobeTabsPanelIconSelected2", 0xfff3475d);
		defaultColors.put("wardrobePanelText", 0xff8e9296);
		defaultColors.put("wardrobeSelectedBarLeftText", 0xff8e9296);
		defaultColors.put("wardrobeSelectedBarRightText", 0xff67bb43);
		defaultColors.put("characterNicknameBackground", 0xffffffff);
		defaultColors.put("characterNicknameSelf", 0xff222222);
		defaultColors.put("characterNicknameSelfBackground", 0xfff1fddb);
		defaultColors.put("dialogName", 0xff202020);
		defaultColors.put("dialogMessage", 0xff999999);
		defaultColors.put("dialogMessageNickname", 0xff000000);
		defaultColors.put("dialogTime", 0xff999999);
		defaultColors.put("dialogStatus", 0xff3ebf3f);
		defaultColors.put("dialogCounterText", 0xffffffff);
		defaultColors.put("dialogCounterBackground", 0xff3ebf3f);
		defaultColors.put("dialogCounterBackgroundGray", 0xffb5b9ba);
		defaultColors.put("dialogDivider", 0xffe6e6e6);
		defaultColors.put("dialogPinnedBackground", 0xfff7f7f7);
		defaultColors.put("dialogMentionBackground", 0xff2979d7);
		defaultColors.put("dialogGroupIcon", 0xff202020);
		defaultColors.put("dialogMuteIcon", 0xffb5b9ba);
		defaultColors.put("dialogPinnedIcon", 0xffb5b9ba);
		defaultColors.put("chatDownButton", 0xffffffff);
		defaultColors.put("chatDownButtonIcon", 0xff8e9296);
		defaultColors.put("chatDownButtonDot", 0xff2979d7);
		defaultColors.put("chatMentionButton", 0xffffffff);
		defaultColors.put("chatMentionButtonIcon", 0xff8e9296);
		defaultColors.put("chatMentionButtonCounter", 0xff2979d7);
		defaultColors.put("chatMentionButtonCounterText", 0xffffffff);
		defaultColors.put("chatMessagesListBackground", 0xfff7f7f7);
		defaultColors.put("chatCharactersBackground", 0xfff7f7f7);
		defaultColors.put("chatBlindOverlayBackground", 0xffb7b7b7);
		defaultColors.put("chatBlindOverlayBackground2", 0xfff6f6f6);
		defaultColors.put("chatBottomOverlayText", 0xffffffff);
		defaultColors.put("chatBottomOverlayBackground", 0xff67bb43);
		defaultColors.put("chatMessagePanelBackground", 0xffffffff);
		defaultColors.put("chatMessagePanelText", 0xff000000);
		defaultColors.put("chatMessagePanelHint", 0xffb2b2b2);
		defaultColors.put("chatMessagePanelIcon", 0xff8e9296);
		defaultColors.put("chatReplyPanelMessage", 0xff222222);
		defaultColors.put("chatReplyPanelLine", 0x80d8d8d8);
		defaultColors.put("chatAttachAccessBackground", 0xfff7f7f7);
		defaultColors.put("chatRecordPanelBackground", 0xffffffff);
		defaultColors.put("chatRecordPanelCancelText", 0xff8e9296);
		defaultColors.put("chatRecordPanelTimeBackground", 0xfff7f7f7);
		defaultColors.put("chatRecordPanelTimeText", 0xff000000);
		defaultColors.put("chatMsgSentCheck", 0xff67bb43);
		defaultColors.put("chatMsgSentClock", 0x4d000000);
		defaultColors.put("chatMsgInBackground", 0xffffffff);
		defaultColors.put("chatMsgInBackgroundSelected", 0xfff2f2f2);
		defaultColors.put("chatMsgOutBackground", 0xfff1fddb);
		defaultColors.put("chatMsgOutBackgroundSelected", 0xffe6f2d5);
		defaultColors.put("chatMsgTextIn", 0xff222222);
		defaultColors.put("chatMsgTextOut", 0xff222222);
		defaultColors.put("chatMsgLinkIn", 0xff2979d7);
		defaultColors.put("chatMsgLinkOut", 0xff67bb43);
		defaultColors.put("chatMsgTimeIn", 0xffbdc5cf);
		defaultColors.put("chatMsgTimeOut", 0xffa8b098);
		defaultColors.put("chatMsgTimeOutside", 0xcc7d8e98);
		defaultColors.put("chatMsgTitle", 0xff222222);
		defaultColors.put("chatMsgDescription", 0xff222222);
		defaultColors.put("chatMsgCaption", 0xff222222);
		defaultColors.put("chatMsgAlbumEmpty", 0x66222222);
		defaultColors.put("chatMsgAlbumMore", 0xffffffff);
		defaultColors.put("chatMsgHint", 0xff93a2b3);
		defaultColors.put("chatMsgUnsafeIcon", 0x808e9296);
		defaultColors.put("chatMsgUnsafeText", 0x66222222);
		defaultColors.put("chatReplyText", 0x33000000);
		defaultColors.put("chatReplyIcon", 0xff67bb43);
		defaultColors.put("chatActionText", 0xff8e9296);
		defaultColors.put("chatActionTextLink", 0xff8e9296);
		defaultColors.put("chatActionBackground", 0xffebeef2);
		defaultColors.put("chatAudioTimeIn", 0xffbdc5cf);
		defaultColors.put("chatAudioTimeOut", 0xffa8b098);
		defaultColors.put("chatAudioSeekbarIn", 0x80dee2e7);
		defaultColors.put("chatAudioSeekbarOut", 0x4d67bb43);
		defaultColors.put("chatAudioSeekbarCacheIn", 0x4d8e9296);
		defaultColors.put("chatAudioSeekbarCacheOut", 0x1a67bb43);
		defaultColors.put("chatAudioSeekbarFillIn", 0xff8e9296);
		defaultColors.put("chatAudioSeekbarFillOut", 0xff67bb43);
		defaultColors.put("chatAudioSeekbarSelectedIn", 0x80dee2e7);
		defaultColors.put("chatAudioSeekbarSelectedOut", 0x4d67bb43);
		defaultColors.put("chatRecordUnreadDotIn", 0xff8e9296);
		defaultColors.put("chatRecordUnreadDotOut", 0xff67bb43);
		defaultColors.put("chatFastReplayBackground", 0x997d8e98);
		defaultColors.put("chatFastReplayIcon", 0xffffffff);
		defaultColors.put("commentDate", 0xff999999);
		defaultColors.put("commentExpandButton", 0xffffffff);
		defaultColors.put("commentExpandButtonBackground", 0xff67bb43);
		defaultColors.put("commentDivider", 0xffe6e6e6);
		defaultColors.put("earnCoinsWelcomeBackground", 0xffffffff);

		// Aliases resolve one step only: getThemeColor does not follow an alias of an alias.
		colorAliases.put("commentNickname", "dialogName");
		colorAliases.put("commentMsgText", "dialogMessage");
		colorAliases.put("commentDeletedAvatarBackground", "chatFastReplayBackground");
		colorAliases.put("commentDeletedAvatarIcon", "chatFastReplayIcon");
		colorAliases.put("windowBackgroundProgress", "windowBackgroundSuccessText");
		colorAliases.put("windowBackgroundProgress2", "windowBackgroundHeaderText");
		// With an alias present, a key's own default is never used. Under the default theme,
		// alertDialogIcon resolves to windowBackgroundIcon's 0xff8e9296, not its own 0xff898989.
		colorAliases.put("alertDialogBackground", "windowBackground2");
		colorAliases.put("alertDialogPrimaryText", "windowBackgroundPrimaryText");
		colorAliases.put("alertDialogSecondaryText", "windowBackgroundSecondaryText");
		colorAliases.put("alertDialogIcon", "windowBackgroundIcon");
		colorAliases.put("wardrobeEmotionText", "wardrobeClothesText");
		colorAliases.put("wardrobeEmotionSelectedBackground", "wardrobeClothesSelectedBackground");
		colorAliases.put("wardrobeSelectedBarBackground", "wardrobeTabsPanelBackground");
		colorAliases.put("wardrobeSelectedBarCenterText", "wardrobeSelectedBarLeftText");
		colorAliases.put("wardrobeCheckbox", "windowBackgroundSuccessText");

		// Created after the tables above, and before applyTheme below reads currentColors.
		themes = new ArrayList<>();
		themesByName = new HashMap<>();
		currentColors = new HashMap<>();

		// Also the fallback when the saved name is missing or unknown.
		defaultTheme = new ThemeInfo("Default", null, null);
		currentTheme = defaultTheme;
		themes.add(defaultTheme);
		themesByName.put("Default", defaultTheme);
		// The only other built-in theme; toggleDarkTheme finds it by the name "Dark".
		ThemeInfo darkTheme = new ThemeInfo("Dark", "dark.theme", null);
		themes.add(darkTheme);
		themesByName.put("Dark", darkTheme);

		// A failure reading preferences is logged and leaves themeName null. HashMap.get accepts a
		// null key and returns null, which selects the default theme below.
		String themeName = null;
		try {
			PrefsStore preferences = PrefsLocator.mainPrefs();
			themeName = preferences.getString("theme", null);
		} catch (Exception e) {
			FileLog.error(e);
		}
		ThemeInfo applyingTheme;
		applyingTheme = themesByName.get(themeName);
		if (applyingTheme == null) {
			applyingTheme = defaultTheme;
		}
		// Applied without saving, since the choice came from preferences, and without animation.
		// At class load no paints exist yet, so only the color map, currentTheme and
		// actionBarBackground change, and a themeChanged notification is still posted.
		applyTheme(applyingTheme, false, false);
	}

	/**
	 * Null is ignored. Any exception is logged and stops the remaining steps, so a failure before
	 * currentTheme is set leaves the previous theme current, and a failure after it skips the
	 * remaining recoloring and the notification.
	 */
	public static void applyTheme(ThemeInfo themeInfo, boolean save, boolean animated) {
		if (themeInfo == null) {
			return;
		}
		try {
			// A theme with neither accent nor path counts as the built-in default. Its saved name
			// is removed so the next start falls back to Default. Clearing currentColors makes
			// every key resolve through aliases and defaults.
			if (themeInfo.getAccent() == null && themeInfo.getPath() == null) {
				if (save) {
					PrefsStore preferences = PrefsLocator.mainPrefs();
					preferences.remove("theme");
					preferences.commit();
				}
				currentColors.clear();
			} else {
				if (save) {
					PrefsStore preferences = PrefsLocator.mainPrefs();
					preferences.putString("theme", themeInfo.getName());
					preferences.commit();
				}

				// A path names a bundled asset, which is copied to app storage first; otherwise
				// the accent string is used directly as a file path. An unreadable file yields a
				// map holding whatever lines were read, possibly none, so missing keys use the
				// defaults.
				File file;
				if (themeInfo.getPath() != null) {
					file = extractAsset(themeInfo.getPath());
				} else {
					file = new File(themeInfo.getAccent());
				}
				currentColors = parseColorFile(file);
			}
			currentTheme = themeInfo;

			// Recolors in place the resources already created; each update method returns at once
			// if its init has not run. Views holding these shared paints see the new colors on
			// their next draw.
			updateDividerColors();
			updateDialogColors();
			updateChatColors();
			updateFeedColors();
			updateCommentColors();
			actionBarBackground.setColor(getThemeColor("actionBarDefault"));

			// Posted through the UI thread so listeners can touch views. The anonymous class can
			// capture the animated parameter because it is effectively final.
			AndroidUtilities.runOnUIThread(new Runnable() {
				@Override
				public void run() {
					ThemeChangeEvent event = new ThemeChangeEvent();
					event.animated = animated;
					NotificationCenter.getInstance().postNotification(NotificationCenter.themeChanged, event);
				}
			});
		} catch (Exception e) {
			FileLog.error(e);
		}
	}

	/**
	 * Nothing is saved or posted when the default is already current; otherwise the default is
	 * applied, saved and animated.
	 */
	public static void resetTheme() {
		if (currentTheme == defaultTheme) {
			return;
		}
		applyTheme(defaultTheme, true, true);
	}

	/**
	 * Builds the chat resources in two stages. The four base text paints are made once under
	 * themeLock, whatever onCreate is. Everything else is made only on a call with onCreate false,
	 * and only the first time, because boldWhitePaint stays non-null afterwards. After calls with
	 * onCreate true alone, updateChatColors changes nothing, because its check on boldWhitePaint
	 * fails.
	 */
	public static void initChatResources(Context sContext, boolean onCreate) {
		synchronized (themeLock) {
			if (bubbleTextPaint == null) {
				bubbleTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
				timePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
				outgoingTimePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
				incomingTimePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			}
		}

		if (!onCreate && boldWhitePaint == null) {
			boldWhitePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			boldWhitePaint.setTypeface(AndroidUtilities.getTypeface(1));
			titlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			titlePaint.setTypeface(AndroidUtilities.getTypeface(1));
			descriptionPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			linkPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

			captionWhitePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			captionWhitePaint.setTextSize(AndroidUtilities.dp(12));
			captionPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

			hintPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

			albumEmptyPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			albumMorePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			// Fixed shadow of radius 4 offset 2 pixels down in translucent black; the text color
			// itself comes from the theme in updateChatColors.
			albumMorePaint.setShadowLayer(4, 0, 2, 0x33000000);
			unsafeTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);

			replyTitlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			replyTitlePaint.setTypeface(AndroidUtilities.getTypeface(1));
			replyTitlePaint.setTextSize(AndroidUtilities.dp(12));
			replyNamePaint = replyTitlePaint;
			replyTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			replyTextPaint.setTypeface(AndroidUtilities.getTypeface(0));
			replyTextPaint.setTextSize(AndroidUtilities.dp(13));
			replyIconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			actionTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			actionBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			sizeLabelPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			sizeLabelPaint.setTextSize(AndroidUtilities.dp(12));

			// Index [0] is outgoing and [1] incoming, and [x][1] is the selected state, matching
			// the tints in updateChatColors. Each is a separate mutate() copy: drawables loaded
			// from one resource share state, and without mutate() tinting one would tint the
			// others.
			bubbleBackgrounds[0][0] = ContextCompat.getDrawable(sContext, 2131100055).mutate();
			bubbleBackgrounds[0][1] = ContextCompat.getDrawable(sContext, 2131100055).mutate();
			bubbleBackgrounds[1][0] = ContextCompat.getDrawable(sContext, 2131099750).mutate();
			bubbleBackgrounds[1][1] = ContextCompat.getDrawable(sContext, 2131099750).mutate();

			// Three copies per icon. updateChatColors tints index 0 with the sent colors and index
			// 2 with chatMsgTimeOutside, and leaves index 1 untinted.
			smallCheckIcons[0] = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_check16).mutate();
			smallCheckIcons[1] = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_check16).mutate();
			smallCheckIcons[2] = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_check16).mutate();
			smallDoubleCheckIcons[0] = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_double_check16).mutate();
			smallDoubleCheckIcons[1] = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_double_check16).mutate();
			smallDoubleCheckIcons[2] = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_double_check16).mutate();

			smallClockIcons[0] = ContextCompat.getDrawable(sContext, R.drawable.ic_msg_clock).mutate();
			smallClockIcons[1] = ContextCompat.getDrawable(sContext, R.drawable.ic_msg_clock).mutate();
			smallClockIcons[2] = ContextCompat.getDrawable(sContext, R.drawable.ic_msg_clock).mutate();

			errorIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_error);
			// Fixed translucent black circle of 20dp that no theme recolors.
			circleIcon = AndroidUtilities.createCircleDrawable(AndroidUtilities.dp(20), 0x33000000);
			placeholderIconLight = ContextCompat.getDrawable(sContext, 2131099898);
			placeholderIconDark = ContextCompat.getDrawable(sContext, 2131099897);
			catIllustration = ContextCompat.getDrawable(sContext, R.drawable.ill_cat);
			charactersTopShadow = ContextCompat.getDrawable(sContext, R.drawable.characters_container_top_smooth);

			// Circle-with-icon drawables recolored in updateChatColors with the fast-reply
			// background and icon keys; the swipe aliases set below are these same objects.
			replyIcon = AndroidUtilities.createCircleDrawableWithIcon(
				AndroidUtilities.dp(32),
				R.drawable.ic_reply
			);
			forwardIcon = AndroidUtilities.createCircleDrawableWithIcon(
				AndroidUtilities.dp(32),
				R.drawable.ic_forward
			);
			swipeReplyDrawable = replyIcon;
			swipeReplyDrawableRtl = forwardIcon;
			attachAccessBackground = ContextCompat.getDrawable(sContext, R.drawable.background_r4).mutate();
			// setAlpha after setColor keeps black but replaces its alpha with 25 of 255, about 10%
			// opacity.
			shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			shadowPaint.setColor(0xff000000);
			shadowPaint.setAlpha(25);
			linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			replyLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			replyLinePaint.setColor(0x33000000);
			// Black at alpha 12 of 255. The CornerPathEffect rounds path corners with a 4dp
			// radius, and the round join and cap keep the filled outline smooth.
			cornerPaint = new Paint();
			cornerPaint.setColor(Color.BLACK);
			cornerPaint.setAlpha(12);
			cornerPaint.setDither(true);
			cornerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			cornerPaint.setStrokeJoin(Paint.Join.ROUND);
			cornerPaint.setStrokeCap(Paint.Cap.ROUND);
			cornerPaint.setPathEffect(new CornerPathEffect(AndroidUtilities.dp(4)));
			checkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			checkPaint.setColor(0xffffffff);
			overlayPaint = new Paint();
			bottomOverlayPaint = new Paint();
			recordTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			recordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			clockStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			clockStrokePaint.setStyle(Paint.Style.STROKE);
			clockStrokePaint.setStrokeCap(Paint.Cap.ROUND);
			clockStrokePaint.setStrokeWidth(AndroidUtilities.dp(2));
			clockStrokePaint.setColor(0xffffffff);
			unreadDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			unreadDotPaint.setColor(0xfff2f4f5);

			{
				// Both columns of each row hold one drawable object, so the two loop calls in
				// updateChatColors recolor the same object twice. The rows are the download,
				// cancel, play, refresh and eye buttons, all 48dp circles.
				roundButtonIcons[0][0] = roundButtonIcons[0][1] = AndroidUtilities.createCircleDrawableWithIcon(AndroidUtilities.dp(48), R.drawable.ic_download);
				roundButtonIcons[1][0] = roundButtonIcons[1][1] = AndroidUtilities.createCircleDrawableWithIcon(AndroidUtilities.dp(48), R.drawable.msg_round_cancel);
				roundButtonIcons[2][0] = roundButtonIcons[2][1] = AndroidUtilities.createCircleDrawableWithIcon(AndroidUtilities.dp(48), R.drawable.msg_round_play);
				roundButtonIcons[3][0] = roundButtonIcons[3][1] = AndroidUtilities.createCircleDrawableWithIcon(AndroidUtilities.dp(48), R.drawable.msg_round_refresh);

				roundButtonIcons[4][0] = roundButtonIcons[4][1] = AndroidUtilities.createCircleDrawableWithIcon(AndroidUtilities.dp(48), R.drawable.ic_eye);
			}

			// Each icon is mutated so tints set on it do not spread to other drawables loaded from
			// the same resource.
			albumIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_album).mutate();
			timerIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_timer).mutate();
			giftIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_gift).mutate();
			likeCountIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_message_like_count).mutate();
			commentsCountIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_message_comments_count).mutate();
			photoUnavailableIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_photo_unavailable).mutate();
			// Fixed translucent white 4dp circle, not recolored by the theme.
			shadowDrawable = AndroidUtilities.createCircleDrawable(AndroidUtilities.dp(4), 0x66ffffff);
			unlikeIcon = AndroidUtilities.createCircleDrawableWithIcon(
				AndroidUtilities.dp(32),
				R.drawable.ic_unlike
			);

			// Colors everything just made; later theme changes reach it through applyTheme.
			updateChatColors();
		}
	}

	/**
	 * Creates the comment paints and the deleted-comment avatar once, keyed on
	 * commentMessagePaint, then colors them. The small avatar is made inside updateCommentColors,
	 * so commentDeletedAvatarSmall and deletedReplyAvatar stay null until this has run.
	 */
	public static void initCommentResources() {
		if (commentMessagePaint == null) {
			commentNicknamePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			commentNicknamePaint.setTextSize(AndroidUtilities.dp(16));

			commentMessagePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			commentMessagePaint.setTextSize(AndroidUtilities.dp(16));

			commentDatePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			commentDatePaint.setTextSize(AndroidUtilities.dp(14));
			commentDatePaint.setTypeface(AndroidUtilities.getTypeface(1));

			commentExpandPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			commentExpandPaint.setTextSize(AndroidUtilities.dp(13));
			commentExpandPaint.setTypeface(AndroidUtilities.getTypeface(1));

			commentExpandBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			commentDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			commentDeletedAvatar = AndroidUtilities.createCircleDrawableWithIcon(
				AndroidUtilities.dp(40),
				R.drawable.ic_delete
			);
			deletedAvatar = commentDeletedAvatar;

			updateCommentColors();
		}
	}

	/**
	 * Creates dividerPaint once with a 1-pixel stroke and colors it. The first call also runs
	 * updateDividerColors, which loads the chat background tiles, so those stay null until this
	 * method or initDialogResources has run.
	 */
	public static void initDividerResources(Context sContext) {
		if (dividerPaint == null) {
			dividerPaint = new Paint();
			dividerPaint.setStrokeWidth(1);

			updateDividerColors();
		}
	}

	public static Drawable dialogCheckIcon;
	public static Drawable dialogDoubleCheckIcon;
	public static Drawable dialogClockIcon;

	/**
	 * Ensures the divider resources first, then makes the dialog-list paints and icons once and
	 * colors them. The four text sizes below sit outside the guard, so they are recomputed through
	 * AndroidUtilities.dp on every call.
	 */
	public static void initDialogResources(Context sContext) {
		initDividerResources(sContext);

		if (dialogNamePaint == null) {
			dialogNamePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			dialogNamePaint.setTypeface(AndroidUtilities.getTypeface(1));
			dialogMessagePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			dialogTimePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			dialogCounterPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			dialogCounterBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dialogCounterGrayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dialogStatusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dialogDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dialogPinnedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			dialogMentionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

			dialogCheckIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_check20);
			dialogDoubleCheckIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_double_check20);
			dialogClockIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_clock);
			dialogMuteIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_mute);
			dialogGroupIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_group);
			dialogPinnedIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_dialog_pinned);
			dialogMentionIcon = ContextCompat.getDrawable(sContext, R.drawable.ic_mention);

			updateDialogColors();
		}

		dialogNamePaint.setTextSize(AndroidUtilities.dp(17));
		dialogMessagePaint.setTextSize(AndroidUtilities.dp(16));
		dialogTimePaint.setTextSize(AndroidUtilities.dp(13));
		dialogCounterPaint.setTextSize(AndroidUtilities.dp(12));
	}

	/**
	 * Creates the feed paints and placeholders once, keyed on feedTextPaint. feedJoinPaint,
	 * feedCounterPaint and feedCounterBackgroundPaint are set to existing objects rather than new
	 * ones, so changing either name's paint changes both.
	 */
	public static void initFeedResources(Context sContext) {
		if (feedTextPaint == null) {
			feedTextPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			feedHighlightPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			feedTitlePaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			feedTitlePaint.setTextSize(AndroidUtilities.dp(12));
			feedTitlePaint.setTypeface(AndroidUtilities.getTypeface(1));
			feedHeaderPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
			feedHeaderPaint.setTypeface(AndroidUtilities.getTypeface(1));
			feedHeaderPaint.setTextSize(AndroidUtilities.dp(12));
			feedJoinPaint = feedHeaderPaint;
			feedCounterPaint = feedTitlePaint;
			feedSuccessPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			feedCounterBackgroundPaint = feedSuccessPaint;
			feedSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			feedDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			AvatarDrawable avatarDrawable = new AvatarDrawable();
			avatarDrawable.setBackgroundColor(0xffffffff);
			avatarDrawable.setAvatarType(AvatarDrawable.TYPE_PLACEHOLDER);
			feedAvatarDrawable = avatarDrawable;
			// Starts with the current placeholder color, with the album icon passed at factor
			// 0.3f; updateFeedColors sets the color again right after and on every theme change.
			feedPlaceholder = new RoundedIconDrawable(
				getThemeColor("windowBackgroundPlaceholder"),
				AndroidUtilities.createScaledIconDrawable(R.drawable.ic_album, 0.3f)
			);

			updateFeedColors();
		}
	}

	/**
	 * The resources the feed drawer's rows draw with, made once.
	 */
	public static void createResources(Context context) {
		initFeedResources(context);
	}

	/**
	 * Copies a bundled asset to a file of the same name in the app's files directory and returns
	 * that file; "dark.theme" becomes filesDir/dark.theme. assetSize comes from available() on a
	 * fresh stream. If opening fails or that reports 0, the file is copied only when missing. With
	 * an asset size of 2048 and a 1024-byte file on disk, the sizes differ and the copy runs
	 * again. Copy failures are logged and the file is returned anyway, so the caller may receive a
	 * missing or partial file.
	 */
	public static File extractAsset(String asset) {
		File destFile = new File(ApplicationLoader.getFilesDirectory(), asset);
		long assetSize = 0;
		try {
			InputStream inputStream = ApplicationLoader.applicationContext.getAssets().open(asset);
			assetSize = inputStream.available();
			inputStream.close();
		} catch (Exception e) {
			FileLog.error(e);
		}
		// copy again when missing or when the size differs from the bundled asset
		if (!destFile.exists() || assetSize != 0 && destFile.length() != assetSize) {
			InputStream inputStream = null;
			try {
				inputStream = ApplicationLoader.applicationContext.getAssets().open(asset);
				AndroidUtilities.copyFile(inputStream, destFile);
			} catch (Exception e) {
				FileLog.error(e);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
		return destFile;
	}

	/**
	 * Resolves a color in up to three steps: the theme's own value, then the alias key's theme
	 * value, then the default of the alias key if one exists, otherwise of the original key. Under
	 * the default theme, commentNickname has no theme value and aliases to dialogName, which is
	 * also absent, so the result is dialogName's default 0xff202020.
	 */
	public static int getThemeColor(String key) {
		Integer color = currentColors.get(key);
		if (color == null) {
			String colorKey = colorAliases.get(key);
			if (colorKey != null) {
				color = currentColors.get(colorKey);
				key = colorKey;
			}
			if (color == null) {
				return getDefaultColor(key);
			}
		}
		return color;
	}

	/**
	 * Same as getThemeColor.
	 */
	public static int getColor(String key) {
		return getThemeColor(key);
	}

	/**
	 * Looks only at the defaults table, never at the current theme or aliases; an unknown key
	 * gives opaque red 0xffff0000.
	 */
	public static int getDefaultColor(String key) {
		Integer color = defaultColors.get(key);
		if (color == null) {
			return 0xffff0000;
		}
		return color;
	}

	// reads "key=value" lines, value being "#rrggbb" or a number
	private static HashMap<String, Integer> parseColorFile(File file) {
		// Reads in 1024-byte chunks and stores each line ending in '\n' that contains '='. The key
		// is the text before the first '=' and the value is the rest. A value starting with '#'
		// goes through Color.parseColor, falling back to Utilities.parseInt if that throws; any
		// other value goes to Utilities.parseInt. Lines without '=' are skipped, and a later line
		// with the same key overwrites an earlier one.
		HashMap<String, Integer> colors = new HashMap<>();
		FileInputStream stream = null;
		try {
			byte[] buffer = new byte[1024];
			stream = new FileInputStream(file);

			// currentPosition is the file offset just past the last complete line.
			// previousPosition holds that offset from the previous pass, so equal values mean a
			// read found no new line.
			int currentPosition = 0;
			int previousPosition = 0;
			int count;

			while ((count = stream.read(buffer)) != -1) {
				int previousStart = 0;
				// previousStart resets on every read: the channel is repositioned to the start of
				// the unfinished line, so buffer index 0 always begins a line.
				for (int a = 0; a < count; a++) {
					if (buffer[a] == '\n') {
						// len counts the line plus its '\n'; the string leaves the newline out.
						// For "divider=#ebebeb\n" at the buffer start, a is 15 and len is 16, the
						// key is "divider", and Color.parseColor gives 0xffebebeb.
						int len = a - previousStart + 1;
						String str = new String(buffer, previousStart, len - 1, StandardCharsets.UTF_8);
						int idx = str.indexOf('=');
						if (idx != -1) {
							String colorKey = str.substring(0, idx);
							String colorValue = str.substring(idx + 1);
							int color;
							if (colorValue.length() > 0 && colorValue.charAt(0) == '#') {
								try {
									color = Color.parseColor(colorValue);
								} catch (Exception e) {
									color = Utilities.parseInt(colorValue);
								}
							} else {
								color = Utilities.parseInt(colorValue);
							}
							colors.put(colorKey, color);
						}
						previousStart += len;
						currentPosition += len;
					}
				}
				// no complete line in the buffer
				if (previousPosition == currentPosition) {
					// The loop also ends here when the file's last bytes form a line without '\n',
					// so that line is not stored. It ends too when one line is longer than the
					// buffer, leaving the rest unread. For "a=1\nb=2\nc=3", a and b are stored;
					// the second read holds only "c=3" and stops.
					break;
				}
				// Remembered so the next pass can tell whether it advanced. The seek that follows
				// makes the next read start at currentPosition.
				previousPosition = currentPosition;
				// continue reading from the start of the unfinished line
				stream.getChannel().position(currentPosition);
			}
		} catch (Throwable e) {
			// Catching Throwable also stops errors such as OutOfMemoryError from escaping; the map
			// filled so far is still returned.
			FileLog.error(e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					FileLog.error(e);
				}
			}
		}
		return colors;
	}

	/**
	 * attachAccessBackground, charactersTopShadow, forwardIcon and replyIcon are made by
	 * initChatResources.
	 */
	public static Drawable attachAccessBackground;
	public static Drawable charactersTopShadow;
	public static Drawable forwardIcon;
	public static Drawable replyIcon;
	/**
	 * Rebuilt as new objects by updateDividerColors on each theme apply once dividerPaint exists,
	 * so a view still holding an older reference keeps the older image.
	 */
	public static Drawable chatBackgroundTile;
	public static Drawable chatBackgroundTileAlt;
	public static Drawable chatBackgroundTop;

	/**
	 * Made by initDialogResources; updateDialogColors tints the group, pinned and mute icons.
	 */
	public static Drawable dialogGroupIcon;
	public static Drawable dialogPinnedIcon;
	public static Drawable dialogMuteIcon;
	public static Drawable dialogMentionIcon;

	/**
	 * Assigned after the static block has run. At that time updateChatColors returns before
	 * reading the array, because bubbleTextPaint is still null.
	 */
	public static Drawable[][] bubbleBackgrounds = {
		new Drawable[2],
		new Drawable[2]
	};

	/**
	 * Five rows of two; initChatResources fills them and sets both entries of a row to one object.
	 */
	public static Drawable[][] roundButtonIcons = {
		new Drawable[2],
		new Drawable[2],
		new Drawable[2],
		new Drawable[2],
		new Drawable[2]
	};

	/**
	 * Null until their group's init method runs. The dialog and feed paints are colored by their
	 * own update methods; the chat paints are colored by updateChatColors.
	 */
	public static TextPaint
		bubbleTextPaint,
		timePaint,
		outgoingTimePaint,
		incomingTimePaint,
		boldWhitePaint,
		titlePaint,
		descriptionPaint,
		linkPaint,
		captionWhitePaint,
		captionPaint,
		hintPaint,
		albumEmptyPaint,
		albumMorePaint,
		unsafeTextPaint,
		replyTitlePaint,
		replyTextPaint,
		actionTextPaint,
		dialogNamePaint,
		dialogMessagePaint,
		dialogTimePaint,
		dialogCounterPaint,
		feedTextPaint,
		feedHighlightPaint,
		feedTitlePaint,
		feedHeaderPaint,
		sizeLabelPaint;

	/**
	 * Null until their group's init method runs. Some chat paints, such as shadowPaint,
	 * cornerPaint and checkPaint, keep fixed colors set at creation.
	 */
	public static Paint
		dividerPaint,
		dialogCounterBackgroundPaint,
		dialogCounterGrayPaint,
		dialogStatusPaint,
		dialogDividerPaint,
		dialogPinnedPaint,
		dialogMentionPaint,
		replyIconPaint,
		linePaint,
		shadowPaint,

		cornerPaint,

		replyLinePaint,

		checkPaint,
		overlayPaint,
		bottomOverlayPaint,

		actionBackgroundPaint,
		recordTimePaint,
		recordPaint,
		clockStrokePaint,
		unreadDotPaint;

	/**
	 * Two guards: nothing happens until initChatResources has made the base paints, and nothing
	 * more until its second stage has made boldWhitePaint. Every paint set here comes from that
	 * second stage. boldWhitePaint and captionWhitePaint stay white under any theme.
	 */
	private static void updateChatColors() {
		if (bubbleTextPaint == null) {
			return;
		}

		if (boldWhitePaint != null) {
			overlayPaint.setColor(getThemeColor("chatMessagePanelBackground"));
			bottomOverlayPaint.setColor(getThemeColor("chatBottomOverlayBackground"));
			boldWhitePaint.setColor(0xffffffff);
			captionWhitePaint.setColor(0xffffffff);
			captionPaint.setColor(getThemeColor("chatMsgCaption"));
			titlePaint.setColor(getThemeColor("chatMsgTitle"));
			descriptionPaint.setColor(getThemeColor("chatMsgDescription"));
			albumEmptyPaint.setColor(getThemeColor("chatMsgAlbumEmpty"));
			albumMorePaint.setColor(getThemeColor("chatMsgAlbumMore"));
			unsafeTextPaint.setColor(getThemeColor("chatMsgUnsafeText"));
			hintPaint.setColor(getThemeColor("chatMsgHint"));
			replyTextPaint.setColor(getThemeColor("chatReplyText"));
			replyIconPaint.setColor(getThemeColor("chatReplyIcon"));
			actionTextPaint.setColor(getThemeColor("chatActionText"));
			actionTextPaint.linkColor = getThemeColor("chatActionTextLink");
			actionBackgroundPaint.setColor(getThemeColor("chatActionBackground"));
			recordTimePaint.setColor(getThemeColor("chatRecordPanelTimeBackground"));

			tintDrawableByKey(albumIcon, "windowBackgroundIcon");
			tintDrawableByKey(giftIcon, "windowBackgroundIcon");
			tintDrawableByKey(smallCheckIcons[0], "chatMsgSentCheck");
			tintDrawableByKey(smallDoubleCheckIcons[0], "chatMsgSentCheck");
			tintDrawableByKey(smallClockIcons[0], "chatMsgSentClock");
			tintDrawableByKey(smallCheckIcons[2], "chatMsgTimeOutside");
			tintDrawableByKey(smallDoubleCheckIcons[2], "chatMsgTimeOutside");
			tintDrawableByKey(smallClockIcons[2], "chatMsgTimeOutside");

			tintDrawableByKey(charactersTopShadow, "chatMessagesListBackground");
			tintDrawableByKey(attachAccessBackground, "chatAttachAccessBackground");

			tintDrawableByKey(bubbleBackgrounds[0][0], "chatMsgOutBackground");
			tintDrawableByKey(bubbleBackgrounds[0][1], "chatMsgOutBackgroundSelected");
			tintDrawableByKey(bubbleBackgrounds[1][0], "chatMsgInBackground");
			tintDrawableByKey(bubbleBackgrounds[1][1], "chatMsgInBackgroundSelected");

			// The round buttons use fixed translucent black, alpha 0x66 of 0xff or about 40%,
			// under every theme.
			for (int i = 0; i < 5; i++) {
				AndroidUtilities.setCombinedDrawableColor(roundButtonIcons[i][0], 0x66000000, false);
				AndroidUtilities.setCombinedDrawableColor(roundButtonIcons[i][1], 0x66000000, false);
			}

			// On each circle drawable, setCombinedDrawableColor is called with false for the
			// background key and true for the icon key.
			AndroidUtilities.setCombinedDrawableColor(unlikeIcon, getThemeColor("chatFastReplayBackground"), false);
			AndroidUtilities.setCombinedDrawableColor(unlikeIcon, getThemeColor("chatFastReplayIcon"), true);

			AndroidUtilities.setCombinedDrawableColor(replyIcon, getThemeColor("chatFastReplayBackground"), false);
			AndroidUtilities.setCombinedDrawableColor(replyIcon, getThemeColor("chatFastReplayIcon"), true);
			AndroidUtilities.setCombinedDrawableColor(forwardIcon, getThemeColor("chatFastReplayBackground"), false);
			AndroidUtilities.setCombinedDrawableColor(forwardIcon, getThemeColor("chatFastReplayIcon"), true);
		}
	}

	/**
	 * The nickname, message and deleted-avatar keys resolve through aliases unless the theme sets
	 * them; commentNickname, for example, follows dialogName.
	 */
	private static void updateCommentColors() {
		if (commentMessagePaint == null) {
			return;
		}

		commentNicknamePaint.setColor(getThemeColor("commentNickname"));
		commentMessagePaint.setColor(getThemeColor("commentMsgText"));
		commentDatePaint.setColor(getThemeColor("commentDate"));
		commentExpandPaint.setColor(getThemeColor("commentExpandButton"));
		commentExpandBackgroundPaint.setColor(getThemeColor("commentExpandButtonBackground"));
		commentDividerPaint.setColor(getThemeColor("commentDivider"));

		AndroidUtilities.setCombinedDrawableColor(commentDeletedAvatar, getThemeColor("commentDeletedAvatarBackground"), false);
		AndroidUtilities.setCombinedDrawableColor(commentDeletedAvatar, getThemeColor("commentDeletedAvatarIcon"), true);
		// render a small bitmap copy of the deleted avatar
		Bitmap orig = Bitmap.createBitmap(commentDeletedAvatar.getIntrinsicWidth(), commentDeletedAvatar.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas cnv = new Canvas(orig);
		commentDeletedAvatar.setBounds(0, 0, cnv.getWidth(), cnv.getHeight());
		commentDeletedAvatar.draw(cnv);
		Bitmap newbm = Bitmap.createScaledBitmap(orig, AndroidUtilities.dp(24), AndroidUtilities.dp(24), false);
		// createScaledBitmap may return the source itself when the size already matches, so the
		// source is recycled only when a new bitmap was made.
		if (newbm != orig) {
			orig.recycle();
		}
		commentDeletedAvatarSmall = new BitmapDrawable(null, newbm);
		deletedReplyAvatar = commentDeletedAvatarSmall;
	}

	/**
	 * Besides the divider color, chooses the chat background images: one set for the default theme
	 * and another for any other. The choice uses isDefaultTheme, which already sees the new
	 * currentTheme. The tile and its alternate share one decoded bitmap but are separate
	 * drawables.
	 */
	private static void updateDividerColors() {
		if (dividerPaint == null) {
			return;
		}
		dividerPaint.setColor(getThemeColor("divider"));

		Resources res = ApplicationLoader.applicationContext.getResources();
		BitmapDrawable bitmapDrawable;
		if (!isDefaultTheme()) {
			Bitmap bitmap = BitmapFactory.decodeResource(res, 2131099658);
			bitmapDrawable = new BitmapDrawable(res, bitmap);
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
			bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
			chatBackgroundTile = bitmapDrawable;
			bitmapDrawable = new BitmapDrawable(res, bitmap);
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
			bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
			chatBackgroundTileAlt = bitmapDrawable;
			bitmapDrawable = new BitmapDrawable(res, BitmapFactory.decodeResource(res, 2131100081));
		} else {
			Bitmap bitmap = BitmapFactory.decodeResource(res, 2131099659);
			bitmapDrawable = new BitmapDrawable(res, bitmap);
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
			bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
			chatBackgroundTile = bitmapDrawable;
			bitmapDrawable = new BitmapDrawable(res, bitmap);
			bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
			bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
			chatBackgroundTileAlt = bitmapDrawable;
			bitmapDrawable = new BitmapDrawable(res, BitmapFactory.decodeResource(res, 2131100082));
		}

		// Applies to the top image from either branch, so all three backgrounds tile in both
		// directions.
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		bitmapDrawable.setTileModeY(Shader.TileMode.REPEAT);
		chatBackgroundTop = bitmapDrawable;
	}

	/**
	 * Returns until initDialogResources has run. The check, double-check, clock and mention icons
	 * are not tinted here and keep their resource colors.
	 */
	private static void updateDialogColors() {
		if (dialogNamePaint == null) {
			return;
		}
		dialogNamePaint.setColor(getThemeColor("dialogName"));
		dialogMessagePaint.setColor(getThemeColor("dialogMessage"));
		dialogTimePaint.setColor(getThemeColor("dialogTime"));
		dialogStatusPaint.setColor(getThemeColor("dialogStatus"));
		dialogCounterPaint.setColor(getThemeColor("dialogCounterText"));
		dialogCounterBackgroundPaint.setColor(getThemeColor("dialogCounterBackground"));
		dialogCounterGrayPaint.setColor(getThemeColor("dialogCounterBackgroundGray"));
		dialogDividerPaint.setColor(getThemeColor("dialogDivider"));
		dialogPinnedPaint.setColor(getThemeColor("dialogPinnedBackground"));
		dialogMentionPaint.setColor(getThemeColor("dialogMentionBackground"));

		tintDrawableByKey(dialogGroupIcon, "dialogGroupIcon");
		tintDrawableByKey(dialogPinnedIcon, "dialogPinnedIcon");
		tintDrawableByKey(dialogMuteIcon, "dialogMuteIcon");
	}

	/**
	 * feedTitlePaint is white under any theme, and feedCounterPaint is that same object, so
	 * counter text is 0xffffffff too. feedSuccessPaint also serves as feedCounterBackgroundPaint,
	 * so counter badges take windowBackgroundSuccessText.
	 */
	private static void updateFeedColors() {
		if (feedTextPaint == null) {
			return;
		}
		feedTextPaint.setColor(getThemeColor("feedText"));
		feedHighlightPaint.setColor(getThemeColor("feedHighlightText"));
		feedSuccessPaint.setColor(getThemeColor("windowBackgroundSuccessText"));
		feedTitlePaint.setColor(0xffffffff);
		feedHeaderPaint.setColor(getThemeColor("windowBackgroundHeaderText"));
		feedSelectedPaint.setColor(getThemeColor("feedBackgroundSelected"));
		feedDividerPaint.setColor(getThemeColor("feedDivider"));
		// The placeholder gets its color here and then a windowBackgroundIcon tint through
		// tintDrawableByKey below.
		feedPlaceholder.setColor(getThemeColor("windowBackgroundPlaceholder"));
		tintDrawableByKey(feedAvatarDrawable, "windowBackgroundIcon");
		tintDrawableByKey(feedPlaceholder, "windowBackgroundIcon");
	}

	/**
	 * Compares by identity; the result changes only when applyTheme sets currentTheme.
	 */
	public static boolean isDefaultTheme() {
		return currentTheme == defaultTheme;
	}

	/**
	 * A ShapeDrawable has its paint color replaced outright. Any other drawable gets a MULTIPLY
	 * color filter, which multiplies each channel by the color: white pixels take the color
	 * exactly and black pixels stay black. Each call builds a new filter that replaces any earlier
	 * one. Null drawables are ignored.
	 */
	public static void tintDrawable(Drawable drawable, int color) {
		if (drawable == null) {
			return;
		}

		if (drawable instanceof ShapeDrawable) {
			((ShapeDrawable)drawable).getPaint().setColor(color);
		} else {
			drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		}
	}

	/**
	 * A null key leaves the drawable unchanged; a null drawable is ignored later in tintDrawable.
	 */
	public static void tintDrawableByKey(Drawable drawable, String drawableKey) {
		if (drawableKey == null) {
			return;
		}

		tintDrawable(drawable, getThemeColor(drawableKey));
	}

	/**
	 * Three copies each, filled by the first full run of initChatResources; updateChatColors tints
	 * indexes 0 and 2.
	 */
	public static Drawable[] smallClockIcons = new Drawable[3];

	public static Drawable[] smallCheckIcons = new Drawable[3];

	public static Drawable[] smallDoubleCheckIcons = new Drawable[3];

	/**
	 * Any theme other than the default, not only Dark, switches back to the default; from the
	 * default it applies the theme named "Dark". Both cases save the choice and animate.
	 */
	public static void toggleDarkTheme() {
		if (currentTheme == defaultTheme) {
			applyTheme(themesByName.get("Dark"), true, true);
		} else {
			applyTheme(defaultTheme, true, true);
		}
	}
}
