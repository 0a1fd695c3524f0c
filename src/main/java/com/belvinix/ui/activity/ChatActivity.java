/*
 * Builds the screen in createView, then keeps it in step through NotificationCenter.
 * messageReceived for this dialog feeds addMessages, the RECORD_* posts drive the timer text, and
 * VOICE_MESSAGE_READY drives the preview bar. messages and messageKeys together hold each message
 * once, sorted by messageKey, and ChatAdapter reads messages directly by position, so both change
 * only in addMessages. Replies, forwards and typed text all leave through sendText; voice goes
 * through VoiceRecordManager, and a previewed recording through CacheController.saveFile. Every
 * observer added in onFragmentCreate is removed in onFragmentDestroy.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.CacheController;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.ChatController;
import com.belvinix.LocaleController;
import com.belvinix.MessageObject;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserObjects;
import com.belvinix.UserRepository;
import com.belvinix.audio.VoicePlayer;
import com.belvinix.audio.VoiceRecordManager;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.DocumentFull;
import com.belvinix.schema.GetHistoryRequest;
import com.belvinix.schema.Message;
import com.belvinix.schema.MessageBundle;
import com.belvinix.schema.MessageMediaVariant4;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.ProfileSettings;
import com.belvinix.schema.Room;
import com.belvinix.schema.SendMessageRequest;
import com.belvinix.ui.FeedViewer;
import com.belvinix.ui.ads2.ChatAdController;
import com.belvinix.ui.cell.MessageView;
import com.belvinix.ui.commands.CommandHandler;
import com.belvinix.ui.commands.LogCommandHandler;
import com.belvinix.ui.components.CoinSpinnerView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.VoiceMessageView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.ActionBarMenu;
import com.belvinix.ui.frame.ActionBarMenuItem;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.reply.ReplyPreview;
import com.belvinix.ui.theme.ThemeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * The chat of a room (room_id) or of a user (user_id): the messages, drawn by MessageView, and
 * the input. A tap on a message quotes it as the reply of the next one. The text typed is first
 * offered to the chat commands (LogCommandHandler); otherwise it is sent with
 * messages.sendMessage, and the server's answer goes to ChatActivityLauncher like pushed
 * updates, which brings the message to the list. The microphone records while held: let go to
 * send, slide up to hear the recording first in the preview bar, slide left to cancel. The
 * action bar opens the feed drawer, and from its second item the private chats, the rooms and the
 * wardrobe. On opening, the list shows the dialog's earlier messages: the stored ones, then the
 * server's (messages.getHistory).
 */
public class ChatActivity extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Set by RoomOpenActivity once cache, network and account are started for the chats.
     */
    public static boolean initialized;

    private int roomId;
    private int userId;
    /**
     * The dialog key for every send, load and messageReceived filter. For example, room_id 42
     * gives -42 and user_id 7 gives 7; with both set, the room wins.
     */
    private long dialogId;

    private final ArrayList<MessageObject> messages = new ArrayList<>();
    /**
     * Holds the messageKey of every entry in messages, so a message that comes from both the store
     * and the server is listed once.
     */
    private final HashSet<Integer> messageKeys = new HashSet<>();
    /**
     * Sees every non-empty text before it could be sent.
     */
    private final CommandHandler commandHandler = new LogCommandHandler();

    private RecyclerListView listView;
    private ChatAdapter adapter;
    private FeedViewer feedViewer;
    private EditText messageEditText;
    private ImageView sendButton;
    private ImageView recordButton;
    private TextView recordTimeText;
    private FrameLayout replyPanel;
    private ReplyPreview replyPreview;
    /**
     * The quoted message, passed with typed text, to prepareRecording and to a previewed voice
     * send.
     */
    private MessageObject replyingMessage;
    private VoiceMessageView recordedAudioPanel;
    /**
     * Non-null only while the preview bar shows a recording; previewPath depends on it.
     */
    private MessageObject recordedAudio;
    private float recordStartX;
    /**
     * Touch-down position on the record button, measured against at release.
     */
    private float recordStartY;
    private ChatAdController adController;

    public ChatActivity(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        roomId = arguments.getInt("room_id", 0);
        userId = arguments.getInt("user_id", 0);
        // A room is its negative id, a user chat the other user.
        dialogId = roomId != 0 ? -roomId : userId;
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.messageReceived);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.RECORD_STARTED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.RECORD_DURATION);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.RECORD_STOPPED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.RECORD_START_FAILED);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.VOICE_MESSAGE_READY);
        // Loading starts before the view exists; addMessages keeps the results, and the adapter
        // shows them once it is built.
        loadMessages();
        return super.onFragmentCreate();
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.messageReceived);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.RECORD_STARTED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.RECORD_DURATION);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.RECORD_STOPPED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.RECORD_START_FAILED);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.VOICE_MESSAGE_READY);
        // A recording still running when the screen goes away is cancelled here.
        if (VoiceRecordManager.getInstance().isRecording()) {
            VoiceRecordManager.getInstance().cancelRecording();
        }
        // Undoes the setHapticView(recordButton, true) made in createView.
        VoiceRecordManager.getInstance().setHapticView(recordButton, false);
        if (feedViewer != null) {
            feedViewer.hideOverlay();
        }
    }

    private String getTitle() {
        if (roomId != 0) {
            Room room = ChatController.getInstance().getRoom(roomId);
            // A room not known to ChatController gives an empty title.
            return room != null ? room.title : "";
        }
        return UserObjects.getUserName(UserRepository.getInstance().getUser(userId));
    }

    @Override
    public View createView(Context context) {
        ThemeManager.initChatResources(context, false);
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(getTitle());
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back arrow and 1 the drawer icon. 2 to 4 are the sub-items of the more
                // item, whose own id 0 does nothing.
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // feedViewer is created further down in createView, before any item can be
                    // tapped.
                    feedViewer.openDrawer(false);
                } else if (id == 2) {
                    Bundle args = new Bundle();
                    args.putInt("room_id", roomId);
                    presentFragment(new ChatDialogsActivity(args));
                } else if (id == 3) {
                    presentFragment(new RoomsActivity(null));
                } else if (id == 4) {
                    ProfileActivity.openWardrobe(ChatActivity.this, Session.getCurrentUser());
                }
            }
        });
        ActionBarMenu menu = actionBar.createMenu();
        menu.addItem(1, R.drawable.ic_menu);
        ActionBarMenuItem more = menu.addItem(0, R.drawable.ic_more);
        more.addSubItem(2, LocaleController.getString("PrivateChats", R.string.PrivateChats));
        more.addSubItem(3, LocaleController.getString("Rooms", R.string.Rooms));
        more.addSubItem(4, LocaleController.getString("Wardrobe", R.string.Wardrobe));
        feedViewer = new FeedViewer(this, false);

        // The "+5" coin button of the rewarded ads, left of the menu buttons, shown while an ad (or
        // the choice of how often) is on offer.
        CoinSpinnerView coinSpinner = new CoinSpinnerView(context);
        coinSpinner.setVisibility(View.GONE);
        actionBar.addView(coinSpinner, LayoutHelper.createFrame(88, 40, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 104, 0));
        // Lives as long as the view: onResume refreshes it and back first tries to dismiss its
        // overlay.
        adController = new ChatAdController(getParentActivity(), coinSpinner);
        adController.setAdListener(new ChatAdController.AdEventListener() {
            @Override
            public void onAdReady() {
            }

            // The coin shows after an ad is hidden and goes while one is visible; a ready ad alone
            // leaves it as it is.
            @Override
            public void onAdHidden() {
                coinSpinner.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdVisible() {
                coinSpinner.setVisibility(View.GONE);
            }
        });

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(ThemeManager.getThemeColor("chatMessagesListBackground"));
        fragmentView = layout;

        listView = new RecyclerListView(context);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end keeps a short chat against the input, since new rows are added at
        // the bottom.
        layoutManager.setStackFromEnd(true);
        listView.setLayoutManager(layoutManager);
        adapter = new ChatAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every row is a MessageView, so any tap sets the quoted message.
                if (view instanceof MessageView) {
                    setReplyingMessage(((MessageView) view).getMessageObject());
                }
            }
        });
        // Positions index messages directly, because the adapter maps row n to messages.get(n).
        listView.setOnItemLongClickListener((view, position) -> forwardMessage(messages.get(position)));
        layout.addView(listView, LayoutHelper.createLinear(-1, 0, 1.0f, Gravity.TOP));

        replyPanel = new FrameLayout(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                // The panel paints the preview itself, 12dp in and 6dp down. The
                // setWillNotDraw(false) below is what lets onDraw run for this FrameLayout.
                canvas.save();
                canvas.translate(AndroidUtilities.dp(12), AndroidUtilities.dp(6));
                replyPreview.draw(canvas);
                canvas.restore();
            }
        };
        replyPanel.setWillNotDraw(false);
        replyPanel.setVisibility(View.GONE);
        // The preview's width is the display width less 72dp, leaving room for the 48dp cancel
        // button at the end.
        replyPreview = new ReplyPreview(replyPanel, AndroidUtilities.displaySize.x - AndroidUtilities.dp(72), false);
        ImageView replyCancel = new ImageView(context);
        replyCancel.setImageResource(R.drawable.ic_close);
        replyCancel.setScaleType(ImageView.ScaleType.CENTER);
        // The close button clears the quote and hides the panel.
        replyCancel.setOnClickListener(v -> setReplyingMessage(null));
        replyPanel.addView(replyCancel, LayoutHelper.createFrame(48, 48, Gravity.END | Gravity.CENTER_VERTICAL));
        layout.addView(replyPanel, LayoutHelper.createLinear(-1, 50));

        recordedAudioPanel = new VoiceMessageView(context);
        recordedAudioPanel.setVisibility(View.GONE);
        recordedAudioPanel.setDelegate(new VoiceMessageView.VoiceMessageDelegate() {
            @Override
            public void onDelete() {
                // Playback is stopped before the file is deleted. The path is read before
                // hideRecordedAudio clears recordedAudio, which previewPath needs.
                VoicePlayer.getInstance().stop();
                new File(previewPath()).delete();
                hideRecordedAudio();
            }

            @Override
            public void onSeek(float elapsed) {
                // A seek moves the player only while its current message is this recording.
                if (VoicePlayer.getInstance().getCurrentMessage() == recordedAudio) {
                    VoicePlayer.getInstance().seekTo(elapsed);
                }
            }

            @Override
            public void onPlay() {
                // The icon follows whether playMessage accepted the recording.
                if (VoicePlayer.getInstance().playMessage(recordedAudio)) {
                    recordedAudioPanel.showPauseIcon();
                } else {
                    recordedAudioPanel.showPlayIcon();
                }
            }

            @Override
            public void onSend() {
                VoicePlayer.getInstance().stop();
                // Saves the recorded document from its preview path to this dialog, quoting
                // replyingMessage. The bar and the quote are cleared only afterwards, since both
                // are read here.
                CacheController.getInstance().saveFile((DocumentFull) recordedAudio.messageOwner.entities.document, null, previewPath(), dialogId, replyingMessage, null);
                hideRecordedAudio();
                setReplyingMessage(null);
            }
        });
        layout.addView(recordedAudioPanel, LayoutHelper.createLinear(-1, 48));

        FrameLayout inputPanel = new FrameLayout(context);
        inputPanel.setBackgroundColor(ThemeManager.getThemeColor("windowBackground"));
        layout.addView(inputPanel, LayoutHelper.createLinear(-1, 48));

        messageEditText = new EditText(context);
        messageEditText.setHint(LocaleController.getString("TypeMessage", R.string.TypeMessage));
        messageEditText.setTextSize(1, 16);
        messageEditText.setMaxLines(4);
        messageEditText.setBackground(null);
        // 96dp at the end leaves room for the record and send buttons, 48dp each.
        inputPanel.addView(messageEditText, LayoutHelper.createFrame(-1, -1, Gravity.START | Gravity.CENTER_VERTICAL, 12, 0, 96, 0));

        recordTimeText = new TextView(context);
        recordTimeText.setTextSize(1, 16);
        recordTimeText.setGravity(Gravity.CENTER_VERTICAL);
        recordTimeText.setVisibility(View.GONE);
        recordTimeText.setBackgroundColor(ThemeManager.getThemeColor("windowBackground"));
        // Same frame as the text field, added after it and with an opaque background, so while
        // recording the timer covers the field.
        inputPanel.addView(recordTimeText, LayoutHelper.createFrame(-1, -1, Gravity.START | Gravity.CENTER_VERTICAL, 12, 0, 96, 0));

        recordButton = new ImageView(context);
        recordButton.setImageResource(R.drawable.ic_mic);
        recordButton.setScaleType(ImageView.ScaleType.CENTER);
        recordButton.setOnTouchListener(this::onRecordTouch);
        inputPanel.addView(recordButton, LayoutHelper.createFrame(48, 48, Gravity.END | Gravity.CENTER_VERTICAL, 0, 0, 48, 0));
        VoiceRecordManager.getInstance().setHapticView(recordButton, true);

        sendButton = new ImageView(context);
        sendButton.setImageResource(R.drawable.ic_sendmessage24);
        sendButton.setScaleType(ImageView.ScaleType.CENTER);
        sendButton.setOnClickListener(v -> sendMessage());
        inputPanel.addView(sendButton, LayoutHelper.createFrame(48, 48, Gravity.END | Gravity.CENTER_VERTICAL));

        return fragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ads are refreshed on every resume, not only when the view is made.
        adController.refreshSync();
    }

    @Override
    public boolean onBackPressed() {
        return !adController.dismissOverlay();
    }

    /**
     * Down starts a recording; up sends it, or after sliding up 50dp shows it in the preview bar,
     * or after sliding left 100dp drops it.
     */
    private boolean onRecordTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            recordStartX = event.getX();
            recordStartY = event.getY();
            // Recording is prepared for this dialog with the current quote on every touch-down.
            VoiceRecordManager.getInstance().prepareRecording(dialogId, replyingMessage);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // ACTION_CANCEL, or a release more than 100dp left of the start, calls
            // cancelRecording. This is checked first, so a release 120dp left and 60dp up still
            // cancels.
            if (event.getAction() == MotionEvent.ACTION_CANCEL || recordStartX - event.getX() > AndroidUtilities.dp(100)) {
                VoiceRecordManager.getInstance().cancelRecording();
            } else if (recordStartY - event.getY() > AndroidUtilities.dp(50)) {
                VoiceRecordManager.getInstance().submitRecording();
            } else {
                // Any other release, for example 30dp left and 20dp up, calls discardRecording and
                // clears the quote.
                VoiceRecordManager.getInstance().discardRecording();
                setReplyingMessage(null);
            }
        }
        // Consuming every event keeps the move and up events of the gesture coming to this
        // listener.
        return true;
    }

    private void sendMessage() {
        CharSequence text = messageEditText.getText();
        // Empty input does nothing; text is not trimmed, so spaces alone still go to the handler
        // and may be sent.
        if (text.length() == 0) {
            return;
        }
        // A text the command handler accepts is cleared without being sent, and the quote stays
        // set.
        if (commandHandler.handleCommand(text)) {
            messageEditText.setText("");
            return;
        }
        sendText(dialogId, text.toString(), replyingMessage);
        messageEditText.setText("");
        setReplyingMessage(null);
    }

    /**
     * Sends the text to the dialog (messages.sendMessage), in reply to replyTo unless it is null.
     */
    private static void sendText(long did, String text, MessageObject replyTo) {
        SendMessageRequest request = new SendMessageRequest();
        request.peer = CacheController.peerOf(did);
        request.message = text;
        if (replyTo != null) {
            // Bit 1 of flags is set only together with replyToMsgId.
            request.flags |= 1;
            request.replyToMsgId = replyTo.messageKey;
        }
        NetworkManager.getInstance().sendRequest(request, (response, error) -> {
            if (error == null) {
                // On success the reply is cast to AlbumCoverParser and handed to
                // ChatActivityLauncher; on error nothing is done.
                ChatActivityLauncher.getInstance().processUpdate((AlbumCoverParser) response, false);
            }
        });
    }

    /**
     * Opens the chat picker; the chat picked and confirmed there gets the message's text (a
     * media message's caption) sent to it, and the picker closes.
     */
    private boolean forwardMessage(MessageObject message) {
        // A caption, when present, is forwarded in place of messageText.
        CharSequence text = message.caption != null ? message.caption : message.messageText;
        ChatSelectActivity picker = new ChatSelectActivity(null);
        picker.setSelectListener((fragment, dids) -> {
            for (long did : dids) {
                // Each picked dialog gets its own send, with no quote.
                sendText(did, text.toString(), null);
            }
            fragment.finishFragment();
        });
        // The long click counts as handled when presentFragment opens the picker.
        return presentFragment(picker);
    }

    /**
     * Shows the message quoted above the input, or hides the quote for null.
     */
    private void setReplyingMessage(MessageObject message) {
        replyingMessage = message;
        if (message == null) {
            replyPanel.setVisibility(View.GONE);
            return;
        }
        // ReplyPreview is given a blank message whose replyMessageObject is the quoted one.
        // invalidate is needed because the panel's onDraw paints that preview.
        MessageObject draft = new MessageObject(new ProfileSettings());
        draft.replyMessageObject = message;
        replyPreview.setMessage(draft);
        replyPanel.setVisibility(View.VISIBLE);
        replyPanel.invalidate();
    }

    private String previewPath() {
        // Resolves the recording's document to a file through AssetFileManager; recordedAudio must
        // be set.
        return com.belvinix.AssetFileManager.getFile(recordedAudio.messageOwner.entities.document, true).getAbsolutePath();
    }

    private void hideRecordedAudio() {
        recordedAudio = null;
        recordedAudioPanel.setVisibility(View.GONE);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.messageReceived) {
            // Messages for other dialogs are ignored.
            if ((Long) args[0] != dialogId) {
                return;
            }
            addMessages((ArrayList<?>) args[1]);
        } else if (id == NotificationCenter.RECORD_STARTED) {
            // The timer starts at 0:00, and each RECORD_DURATION then overwrites it.
            recordTimeText.setText("0:00");
            recordTimeText.setVisibility(View.VISIBLE);
        } else if (id == NotificationCenter.RECORD_DURATION) {
            // args[0] is in milliseconds: 75300 gives 75 seconds, shown as 1:15.
            long seconds = (Long) args[0] / 1000;
            recordTimeText.setText(String.format("%d:%02d", seconds / 60, seconds % 60));
        } else if (id == NotificationCenter.RECORD_STOPPED || id == NotificationCenter.RECORD_START_FAILED) {
            // A stop and a failed start both hide the timer, uncovering the text field.
            recordTimeText.setVisibility(View.GONE);
        } else if (id == NotificationCenter.VOICE_MESSAGE_READY) {
            // Mode 2: the recording and its path, to hear before sending; mode 1 posts nulls.
            if (args[0] == null) {
                return;
            }
            DocumentFull document = (DocumentFull) args[0];
            // The document is wrapped as the media of a new ProfileSettings message, which
            // recordedAudio holds until it is sent or deleted.
            ProfileSettings message = new ProfileSettings();
            message.entities = new MessageMediaVariant4();
            message.entities.flags = 1;
            message.entities.document = document;
            recordedAudio = new MessageObject(message);
            // The duration comes from the first attribute, or 0 when there are none; 75 shows as
            // 01:15.
            int duration = document.attributes.isEmpty() ? 0 : document.attributes.get(0).duration;
            recordedAudioPanel.setText(String.format("%02d:%02d", duration / 60, duration % 60));
            recordedAudioPanel.setProgress(0);
            recordedAudioPanel.showPlayIcon();
            recordedAudioPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The newest 50 stored messages of the dialog, then the server's, which are stored too.
     */
    private void loadMessages() {
        // The server request goes out only after the stored messages arrive, so the stored ones
        // appear first. Both steps post back with runOnUIThread before touching the list.
        MessagesController.getInstance().loadMessages(dialogId, 50, stored -> AndroidUtilities.runOnUIThread(() -> {
            addMessages(toObjects(stored));
            GetHistoryRequest request = new GetHistoryRequest();
            request.peer = CacheController.peerOf(dialogId);
            request.limit = 50;
            NetworkManager.getInstance().sendRequest(request, (response, error) -> {
                if (error != null) {
                    // A failed request leaves only the stored messages.
                    return;
                }
                MessageBundle res = (MessageBundle) response;
                // res.chats is stored, then listed; res.messages and res.users go to
                // putUsersAndRooms before the list changes.
                MessagesController.getInstance().putMessages(res.chats, true, true);
                AndroidUtilities.runOnUIThread(() -> {
                    ChatActivityLauncher.getInstance().putUsersAndRooms(res.messages, res.users);
                    addMessages(toObjects(res.chats));
                });
            });
        }));
    }

    private static ArrayList<MessageObject> toObjects(ArrayList<Message> list) {
        // Wraps each stored or fetched Message in a MessageObject, keeping their order.
        ArrayList<MessageObject> result = new ArrayList<>();
        for (Message message : list) {
            result.add(new MessageObject(message));
        }
        return result;
    }

    /**
     * Adds the messages the list does not hold yet; the list stays in id order, oldest at the top.
     */
    private void addMessages(ArrayList<?> added) {
        for (Object item : added) {
            MessageObject message = (MessageObject) item;
            // add returns false for a key already held, so repeats are skipped.
            if (messageKeys.add(message.messageKey)) {
                messages.add(message);
            }
        }
        // Example: with keys 5 and 9 held, adding 7 and 9 keeps 7, skips 9, and the list becomes
        // 5, 7, 9.
        Collections.sort(messages, (a, b) -> Integer.compare(a.messageKey, b.messageKey));
        if (adapter != null) {
            // Before createView the adapter is null and the list only fills. Once the view is
            // shown, every add refreshes all rows and jumps to the newest.
            adapter.notifyDataSetChanged();
            listView.scrollToPosition(messages.size() - 1);
        }
    }

    private class ChatAdapter extends RecyclerListView.SelectionAdapter {

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // Every row takes clicks, which is what makes replies and forwards reachable.
            return true;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MessageView view = new MessageView(parent.getContext());
            view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerListView.ListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MessageView view = (MessageView) holder.itemView;
            // A rebound cell gets a new content view for the message's type.
            view.recycle();
            // The first and last flags come from the sorted list, so they shift as messages are
            // added; notifyDataSetChanged rebinds every row.
            view.setMessage(messages.get(position), position == 0, position == messages.size() - 1);
        }
    }
}
