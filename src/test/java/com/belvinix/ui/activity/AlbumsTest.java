package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.Screens.signUp;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinix.ChatActivityLauncher;
import com.belvinix.ChatManager2;
import com.belvinix.ChatUtils;
import com.belvinix.ContactsController;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.UserRepository;
import com.belvinix.q7.request.SignUp;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.Comment;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.NotifySettings;
import com.belvinix.schema.User;
import com.belvinix.server.AlbumHandlers;
import com.belvinix.server.Backend;
import com.belvinix.server.ContactHandlers;
import com.belvinix.ui.PhotoViewer;
import com.belvinix.ui.cell.AlbumCellView;
import com.belvinix.ui.cell.CommentView;
import com.belvinix.ui.cell.RadioCell;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.DrawableTextView;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.components.TextLabelView;
import com.belvinix.ui.frame.FragmentHost;
import com.belvinix.ui.viewer.CommentInputView;
import com.belvinix.ui.viewer.CommentsView;
import com.belvinix.ui.viewer.LikeCommentBar;
import com.belvinix.ui.viewer.LikesView;
import com.belvinix.ui.viewer.PhotoActionsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * Albums, their photos, likes, comments and access against the backend stand-in, driven from the
 * album screens (presented in a FragmentHost, or over the start room on LaunchActivity;
 * HubRoutesTest takes the profile's routes to them).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();



    /** As SessionManager.applyUser does at login. */
    private static void logIn(AuthAuthorization me) {
        MessagesController.getInstance().reset();
        ChatActivityLauncher.getInstance().clear();
        ChatManager2.getInstance().clear();
        Session.token = me.title;
        Session.sessionId = me.description;
        Session.setUser(me.info);
        Session.setLoggedIn(true);
        NetworkManager.getInstance().setClientId(Session.token);
        NetworkManager.getInstance().subscribeUserTopics(Session.sessionId);
    }

    private static FragmentHost host() {
        Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        FragmentHost host = new FragmentHost(activity);
        activity.setContentView(host);
        // The albums are reached from the room chat, which sets these up.
        com.belvinix.ui.theme.ThemeManager.initChatResources(activity, false);
        return host;
    }

    private static <T extends View> ArrayList<T> findAll(View view, Class<T> type, ArrayList<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
        return found;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        ArrayList<T> found = findAll(view, type, new ArrayList<>());
        return found.isEmpty() ? null : found.get(0);
    }

    /** Clicks the row of the latest dialog that shows the text. */
    private static void clickItem(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (TextView view : findAll(dialog.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            if (text.contentEquals(view.getText())) {
                ((View) view.getParent()).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static void confirm() {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An album made by the signed-in user through the albums controller; returns its id. */
    static int createAlbum(String title, boolean isPublic) throws Exception {
        int[] id = {0};
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int event, Object... args) {
                id[0] = (int) args[0];
            }
        };
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.albumCreated);
        ChatManager2.getInstance().createGroup(title, isPublic);
        await(() -> id[0] != 0);
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.albumCreated);
        return id[0];
    }

    private static AlbumFragment openAlbum(FragmentHost host, int albumId) {
        Bundle args = new Bundle();
        args.putInt("album_id", albumId);
        AlbumFragment fragment = new AlbumFragment(args);
        host.presentFragment(fragment, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void newAlbumIsCreatedPrivateAndOpens() throws Exception {
        Backend.start();
        logIn(signUp("creator"));
        FragmentHost host = host();
        NewAlbumActivity screen = new NewAlbumActivity();
        host.presentFragment(screen, false, true);
        shadowOf(Looper.getMainLooper()).idle();

        EditText name = find(screen.getFragmentView(), EditText.class);
        name.setText("  Holidays ");
        findAll(screen.getFragmentView(), RadioCell.class, new ArrayList<>()).get(1).performClick();
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        await(() -> host.getLastFragment() instanceof AlbumFragment);
        int albumId = host.getLastFragment().getArgs().getInt("album_id");
        assertEquals("Holidays", AlbumHandlers.title(albumId));
        assertTrue(ChatUtils.isRestricted(ChatManager2.getInstance().getDialog(albumId)));
    }

    @Test
    public void albumIsRenamedThenDeleted() throws Exception {
        Backend.start();
        logIn(signUp("editor"));
        int albumId = createAlbum("Old name", true);
        FragmentHost host = host();
        AlbumFragment album = openAlbum(host, albumId);
        Bundle args = new Bundle();
        args.putInt("album_id", albumId);

        EditAlbumActivity edit = new EditAlbumActivity(args);
        host.presentFragment(edit, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        EditText name = find(edit.getFragmentView(), EditText.class);
        name.setText("New name");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "New name".equals(AlbumHandlers.title(albumId)));
        await(() -> "New name".equals(ChatManager2.getInstance().getDialog(albumId).title));
        assertEquals("New name", find(album.getFragmentView(), DrawableTextView.class).getText().toString());

        EditAlbumActivity delete = new EditAlbumActivity(args);
        host.presentFragment(delete, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        find(delete.getFragmentView(), com.belvinix.ui.cell.ButtonCell.class).performClick();
        confirm();
        await(() -> AlbumHandlers.title(albumId) == null);
        await(() -> ChatManager2.getInstance().getDialog(albumId) == null);
    }

    private static void clickMenuItem(com.belvinix.ui.frame.BaseFragment fragment, int index) {
        findAll(fragment.actionBar, com.belvinix.ui.frame.ActionBarMenuItem.class, new ArrayList<>()).get(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void accessIsSetToNobodyThenToOneContact() throws Exception {
        Backend.start();
        AuthAuthorization friend = signUp("friend");
        AuthAuthorization stranger = signUp("stranger");
        logIn(signUp("owner"));
        ArrayList<User> users = new ArrayList<>();
        users.add(friend.info);
        UserRepository.getInstance().putUsers(users, false);
        NotifySettings contact = new NotifySettings();
        contact.userId = friend.info.flags;
        ContactsController.getInstance().getContacts().add(contact);
        int albumId = createAlbum("Family", true);
        FragmentHost host = host();
        openAlbum(host, albumId);
        clickMenuItem(host.getLastFragment(), 1);
        AlbumPrivacyFragment privacy = (AlbumPrivacyFragment) host.getLastFragment();

        // Nobody, then done: only the owner sees the photos.
        findAll(privacy.getFragmentView(), RadioCell.class, new ArrayList<>()).get(2).performClick();
        clickMenuItem(privacy, 0);
        await(() -> !AlbumHandlers.canSee(albumId, friend.info.flags));
        assertFalse(AlbumHandlers.canSee(albumId, stranger.info.flags));

        // Manage users: the contact picked is saved at once, as the one exception.
        privacy = new AlbumPrivacyFragment(privacy.getArgs());
        host.presentFragment(privacy, false, true);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> ChatManager2.getInstance().getParticipants(albumId) != null);
        View manageUsers = find(privacy.getFragmentView(), android.widget.LinearLayout.class).getChildAt(4);
        manageUsers.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UserSelectionFragment selection = (UserSelectionFragment) host.getLastFragment();
        find(selection.getFragmentView(), CheckBox.class).setChecked(true);
        clickMenuItem(selection, 0);
        await(() -> AlbumHandlers.canSee(albumId, friend.info.flags));
        assertFalse(AlbumHandlers.canSee(albumId, stranger.info.flags));
    }

    @Test
    public void photosOfAnAlbumNobodyMaySeeAreRefused() throws Exception {
        Backend.start();
        AuthAuthorization stranger = signUp("outsider");
        logIn(signUp("keeper"));
        int albumId = createAlbum("Secret", false);
        AlbumHandlers.addPhoto(albumId, 0xff993333);
        com.belvinix.schema.Album album = ChatManager2.getInstance().getDialog(albumId);
        logIn(stranger);
        ChatManager2.getInstance().cacheDialog(album, false);
        int[] restricted = {0};
        NotificationCenter.getInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                restricted[0] = (int) args[0];
            }
        }, NotificationCenter.USER_RESTRICTED);

        AlbumFragment fragment = openAlbum(host(), albumId);

        await(() -> restricted[0] != 0);
        assertEquals(album.photoCount, restricted[0]);
        assertTrue(findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>()).size() == 1);
    }

    @Test
    public void albumRowShowsTitleCountPrivateMarkAndDownloadedCover() throws Exception {
        Backend.start();
        logIn(signUp("shower"));
        int albumId = createAlbum("Private one", false);
        AlbumHandlers.addPhoto(albumId, 0xff00aa00);
        AlbumHandlers.addPhoto(albumId, 0xff0000aa);
        FragmentHost host = host();
        // The album as the owner's album list gives it, with its cover.
        ChatManager2.getInstance().clear();
        ChatManager2.getInstance().loadDialog(Session.getUserId(), 0, 20, false);
        await(() -> ChatManager2.getInstance().getDialog(albumId) != null);

        AlbumFragment fragment = openAlbum(host, albumId);
        AlbumCellView row = find(fragment.getFragmentView(), AlbumCellView.class);
        layout(row);

        ArrayList<DrawableTextView> texts = findAll(row, DrawableTextView.class, new ArrayList<>());
        assertEquals("Private one", texts.get(0).getText().toString());
        assertTrue(texts.get(1).getText().toString().contains("2"));
        assertEquals(View.VISIBLE, find(row, TextLabelView.class).getVisibility());
        await(() -> find(row, AvatarImageView.class).getImageReceiver().hasBitmapImage());
        // The album's photos are listed under the row, each fetched from the stand-in.
        await(() -> findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>()).size() == 3);
        for (AvatarImageView photo : findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>())) {
            await(() -> photo.getImageReceiver().hasBitmapImage());
        }
    }

    private static void send(CommentsView comments, String text) {
        CommentInputView input = find(comments, CommentInputView.class);
        find(input, EditText.class).setText(text);
        findAll(input, android.widget.ImageView.class, new ArrayList<>()).get(findAll(input, android.widget.ImageView.class, new ArrayList<>()).size() - 1).performClick();
    }

    @Test
    public void photoIsLikedAndCommentedWithAReplyAndADelete() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("photographer");
        logIn(me);
        ArrayList<User> users = new ArrayList<>();
        users.add(me.info);
        UserRepository.getInstance().putUsers(users, false);
        int albumId = createAlbum("Trip", true);
        long photoId = AlbumHandlers.addPhoto(albumId, 0xffcc8800);
        FragmentHost host = host();
        AlbumFragment fragment = openAlbum(host, albumId);
        await(() -> findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>()).size() == 2);
        findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>()).get(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        PhotoActionsView actions = PhotoViewer.getInstance().getActionsView();
        assertNotNull(actions);
        layout(actions);
        LikeCommentBar bar = find(actions, LikeCommentBar.class);

        // Like, then the likers sheet lists me.
        find(bar, android.widget.ImageView.class).performClick();
        await(() -> AlbumHandlers.likes(photoId).contains(me.info.flags));
        findAll(bar, TextView.class, new ArrayList<>()).get(0).performClick();
        LikesView likes = find(actions, LikesView.class);
        await(() -> find(likes, RecyclerListView.class).getAdapter().getItemCount() >= 1);

        // Comment; then, with the viewer opened again, reply to it and delete it.
        findAll(bar, TextView.class, new ArrayList<>()).get(2).performClick();
        CommentsView comments = find(actions, CommentsView.class);
        send(comments, "Nice light");
        await(() -> AlbumHandlers.comments(photoId).size() == 1);
        assertEquals("Nice light", AlbumHandlers.comments(photoId).get(0).text);
        assertEquals(me.info.flags, AlbumHandlers.comments(photoId).get(0).toId);
        // The sheet's first page has come (no loading row), so its request is freed: a request
        // still out would keep the reopened sheet's identical one from going.
        CommentsView.CommentsAdapter shown = (CommentsView.CommentsAdapter) find(comments, RecyclerListView.class).getAdapter();
        await(() -> shown.getItemCount() == 0 || shown.getItemViewType(0) != 2);
        shadowOf(Looper.getMainLooper()).idle();

        PhotoViewer.getInstance().closePhoto();
        findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>()).get(1).performClick();
        PhotoActionsView reopened = PhotoViewer.getInstance().getActionsView();
        layout(reopened);
        findAll(find(reopened, LikeCommentBar.class), TextView.class, new ArrayList<>()).get(2).performClick();
        CommentsView sheet = find(reopened, CommentsView.class);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) find(sheet, RecyclerListView.class).getAdapter();
        await(() -> adapter.getItemCount() == 1 && adapter.getComment(0) != null);
        Comment first = adapter.getComment(0);
        sheet.showCommentMenu(first);
        clickItem("Reply");
        send(sheet, "Thanks");
        await(() -> AlbumHandlers.comments(photoId).size() == 2);
        assertEquals(first.fromId, AlbumHandlers.comments(photoId).get(1).replyId);

        sheet.showCommentMenu(first);
        clickItem("Delete");
        confirm();
        await(() -> AlbumHandlers.comments(photoId).get(0).out);
        assertFalse(AlbumHandlers.comments(photoId).get(1).out);
        PhotoViewer.getInstance().closePhoto();
    }

    private static PhotoActionsView openViewer(AlbumFragment fragment) throws Exception {
        await(() -> findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>()).size() == 2);
        findAll(fragment.getFragmentView(), AvatarImageView.class, new ArrayList<>()).get(1).performClick();
        PhotoActionsView actions = PhotoViewer.getInstance().getActionsView();
        layout(actions);
        return actions;
    }

    @Test
    public void commentPhotoDocumentAndRoomReportsReachTheStandIn() throws Exception {
        Backend.start();
        AuthAuthorization owner = signUp("poster");
        AuthAuthorization viewer = signUp("reporter");
        logIn(owner);
        int albumId = createAlbum("Public", true);
        long photoId = AlbumHandlers.addPhoto(albumId, 0xff777777);
        com.belvinix.schema.Album album = ChatManager2.getInstance().getDialog(albumId);
        PhotoActionsView actions = openViewer(openAlbum(host(), albumId));
        findAll(find(actions, LikeCommentBar.class), TextView.class, new ArrayList<>()).get(2).performClick();
        send(find(actions, CommentsView.class), "Buy coins here");
        await(() -> AlbumHandlers.comments(photoId).size() == 1);
        PhotoViewer.getInstance().closePhoto();

        // The other user reports the comment from the viewer's comments sheet.
        logIn(viewer);
        ArrayList<User> users = new ArrayList<>();
        users.add(owner.info);
        UserRepository.getInstance().putUsers(users, false);
        ChatManager2.getInstance().cacheDialog(album, false);
        actions = openViewer(openAlbum(host(), albumId));
        findAll(find(actions, LikeCommentBar.class), TextView.class, new ArrayList<>()).get(2).performClick();
        CommentsView sheet = find(actions, CommentsView.class);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) find(sheet, RecyclerListView.class).getAdapter();
        await(() -> adapter.getItemCount() == 1 && adapter.getComment(0) != null);
        sheet.showCommentMenu(adapter.getComment(0));
        clickItem("Report");
        clickItem("Spam");
        int commentId = AlbumHandlers.comments(photoId).get(0).fromId;
        await(() -> AlbumHandlers.reports().stream().anyMatch(r -> r.startsWith("comment:" + commentId + ":")));
        PhotoViewer.getInstance().closePhoto();

        // A document, a photo and a room, through ReportController.
        com.belvinix.schema.ProfileSettings docMessage = new com.belvinix.schema.ProfileSettings();
        docMessage.media = new com.belvinix.schema.ChatReadMark();
        docMessage.entities = new com.belvinix.schema.MessageMediaVariant4();
        com.belvinix.schema.DocumentFull document = new com.belvinix.schema.DocumentFull();
        document.id = 501;
        document.accessHash = 502;
        docMessage.entities.document = document;
        com.belvinix.schema.ProfileSettings photoMessage = new com.belvinix.schema.ProfileSettings();
        photoMessage.media = new com.belvinix.schema.ChatReadMark();
        photoMessage.entities = new com.belvinix.schema.MessageMediaVariant4();
        com.belvinix.schema.ExtendedBundle photo = new com.belvinix.schema.ExtendedBundle();
        photo.photoId = 601;
        photo.accessHash = 602;
        photoMessage.entities.photo = photo;
        com.belvinix.schema.Room room = new com.belvinix.schema.Room();
        room.id = 77;
        int[] done = {0};
        com.belvinix.controllers.ReportController.INSTANCE.reportMessage(new com.belvinix.MessageObject(docMessage), com.belvinix.model.ReportReason.ABUSE, (ok, error) -> {
            done[0]++;
            return kotlin.Unit.INSTANCE;
        });
        com.belvinix.controllers.ReportController.INSTANCE.reportMessage(new com.belvinix.MessageObject(photoMessage), com.belvinix.model.ReportReason.SPAM, (ok, error) -> {
            done[0]++;
            return kotlin.Unit.INSTANCE;
        });
        com.belvinix.controllers.ReportController.INSTANCE.reportRoom(room, com.belvinix.model.ReportReason.ABUSE);
        await(() -> done[0] == 2 && AlbumHandlers.reports().contains("room:77:2"));
        ArrayList<String> reports = AlbumHandlers.reports();
        assertTrue(reports.stream().anyMatch(r -> r.startsWith("document:501:502:")));
        assertTrue(reports.stream().anyMatch(r -> r.startsWith("photo:601:602:")));
    }

    /**
     * The album presented over the start room (LaunchActivity.presentFragment), its photo opened
     * and the comments sheet up, once its first page is in.
     */
    private static CommentsView openComments(Activity activity, int albumId) throws Exception {
        Bundle args = new Bundle();
        args.putInt("album_id", albumId);
        ((LaunchActivity) activity).presentFragment(new AlbumFragment(args));
        await(() -> top(activity) instanceof AlbumFragment);
        PhotoActionsView actions = openViewer((AlbumFragment) top(activity));
        findAll(find(actions, LikeCommentBar.class), TextView.class, new ArrayList<>()).get(2).performClick();
        CommentsView sheet = find(actions, CommentsView.class);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) find(sheet, RecyclerListView.class).getAdapter();
        await(() -> adapter.getItemCount() == 0 || adapter.getItemViewType(0) != 2);
        return sheet;
    }

    /** A comment's row lays out its text and replies when it is drawn, and takes that height. */
    private static int drawnHeight(CommentView row) {
        row.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
        layout(PhotoViewer.getInstance().getActionsView());
        return row.getMeasuredHeight();
    }

    @Test
    public void aSentCommentAndItsReplyShowInTheOpenSheet() throws Exception {
        Activity activity = HubRoutesTest.startRoom("lanterns@example.com");
        int albumId = createAlbum("Festival", true);
        AlbumHandlers.addPhoto(albumId, 0xffcc3300);
        CommentsView sheet = openComments(activity, albumId);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) find(sheet, RecyclerListView.class).getAdapter();

        send(sheet, "Lanterns everywhere tonight");
        await(() -> adapter.getItemCount() == 1 && adapter.getComment(0) != null);
        assertEquals("Lanterns everywhere tonight", adapter.getComment(0).text);

        // The reply is drawn in its comment's row, which grows by it.
        CommentView row = find(sheet, CommentView.class);
        int height = drawnHeight(row);
        sheet.showCommentMenu(adapter.getComment(0));
        clickItem("Reply");
        send(sheet, "Best dumpling stall is by the gate");
        await(() -> drawnHeight(row) > height);
        PhotoViewer.getInstance().closePhoto();
    }

    @Test
    public void commentMenuAddsThenDeletesTheAuthorAsContact() throws Exception {
        Activity activity = HubRoutesTest.startRoom("gate@example.com");
        AuthAuthorization author = signUp("dumplings");
        int albumId = createAlbum("Night market", true);
        long photoId = AlbumHandlers.addPhoto(albumId, 0xff3366cc);
        AlbumHandlers.addComment(photoId, author.info.flags, "Best dumpling stall is by the gate");
        CommentsView sheet = openComments(activity, albumId);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) find(sheet, RecyclerListView.class).getAdapter();
        Comment comment = adapter.getComment(0);

        sheet.showCommentMenu(comment);
        clickItem("Add contact");
        await(() -> ContactHandlers.hasContact(Session.getUserId(), author.info.flags) && ContactsController.getInstance().isContact(author.info.flags));
        sheet.showCommentMenu(comment);
        clickItem("Delete contact");
        await(() -> !ContactHandlers.hasContact(Session.getUserId(), author.info.flags));
        PhotoViewer.getInstance().closePhoto();
    }
}
