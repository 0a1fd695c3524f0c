/*
 * Drives the album screens end to end against the in-process backend started by Backend.start,
 * checking results both in the views and on the server through AlbumHandlers and ContactHandlers.
 * Each test signs users up and in, makes albums with createAlbum (which waits for the albumCreated
 * notification), then presents screens through openAlbum, openViewer or openComments. Asynchronous
 * results are polled with await, and settle lets presented screens finish. Widgets are found by
 * type and position through first, all and child indexes, so the tests depend on the order of
 * views in each screen.
 */
package com.belvinix.ui.activity;

import static com.belvinix.ui.activity.ScreenHost.choose;
import static com.belvinix.ui.activity.ScreenHost.confirm;
import static com.belvinix.ui.activity.ScreenHost.signIn;
import static com.belvinix.ui.activity.Screens.all;
import static com.belvinix.ui.activity.Screens.signUp;
import static com.belvinix.ui.activity.Screens.await;
import static com.belvinix.ui.activity.Screens.first;
import static com.belvinix.ui.activity.Screens.settle;
import static com.belvinix.ui.activity.Screens.tapMenu;
import static com.belvinix.ui.activity.Screens.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.belvinix.ChatManager2;
import com.belvinix.ChatUtils;
import com.belvinix.ContactsController;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.Session;
import com.belvinix.schema.AuthAuthorization;
import com.belvinix.schema.Comment;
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
import com.belvinix.ui.viewer.CommentInputView;
import com.belvinix.ui.viewer.CommentsView;
import com.belvinix.ui.viewer.LikeCommentBar;
import com.belvinix.ui.viewer.LikesView;
import com.belvinix.ui.viewer.PhotoActionsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import org.junit.Rule;
import com.belvinix.QueuesDrained;

/**
 * Albums, their photos, likes, comments and access against the backend stand-in, driven from the
 * album screens presented over the start room on LaunchActivity (HubRoutesTest takes the profile's
 * routes to them).
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumsTest {

    @Rule
    public final QueuesDrained queuesDrained = new QueuesDrained();

    /** An album made by the signed-in user through the albums controller; returns its id. */
    static int createAlbum(String title, boolean isPublic) throws Exception {
        // One-element array so the anonymous observer can write the id; 0 means not yet created,
        // which is what await polls on.
        int[] id = {0};
        NotificationCenter.NotificationCenterDelegate observer = new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int event, Object... args) {
                // The first notification argument is taken as the new album's id.
                id[0] = (int) args[0];
            }
        };
        NotificationCenter.getInstance().addObserver(observer, NotificationCenter.albumCreated);
        ChatManager2.getInstance().createGroup(title, isPublic);
        await(() -> id[0] != 0);
        // Removed after the wait so this observer does not outlive the call and catch later
        // albums.
        NotificationCenter.getInstance().removeObserver(observer, NotificationCenter.albumCreated);
        return id[0];
    }

    /** The album presented over the start room (LaunchActivity.presentFragment). */
    private static AlbumFragment openAlbum(Activity activity, int albumId) throws Exception {
        Bundle args = new Bundle();
        args.putInt("album_id", albumId);
        ((LaunchActivity) activity).presentFragment(new AlbumFragment(args));
        // settle lets the presentation finish before top reads the screen now on top.
        settle();
        return (AlbumFragment) top(activity);
    }

    private static void layout(View view) {
        // Exact 480x800 measure and layout so the views inside build their rows and sizes without
        // a real window.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void newAlbumIsCreatedPrivateAndOpens() throws Exception {
        Backend.start();
        signIn(signUp("creator"));
        ScreenHost app = new ScreenHost();
        NewAlbumActivity screen = new NewAlbumActivity();
        app.present(screen);

        EditText name = first(screen.getFragmentView(), EditText.class);
        // Typed with surrounding spaces; the title assertion below expects them trimmed to
        // Holidays.
        name.setText("  Holidays ");
        // The second radio cell is picked; the restricted check at the end shows that it is the
        // private choice.
        all(screen.getFragmentView(), RadioCell.class).get(1).performClick();
        // The keyboard's done action submits the form, so no save button is tapped.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);

        await(() -> app.top() instanceof AlbumFragment);
        // The new album's id is read from the arguments the album screen was opened with.
        int albumId = app.top().getArgs().getInt("album_id");
        assertEquals("Holidays", AlbumHandlers.title(albumId));
        assertTrue(ChatUtils.isRestricted(ChatManager2.getInstance().getDialog(albumId)));
    }

    @Test
    public void albumIsRenamedThenDeleted() throws Exception {
        Backend.start();
        signIn(signUp("editor"));
        int albumId = createAlbum("Old name", true);
        ScreenHost app = new ScreenHost();
        AlbumFragment album = openAlbum(app.activity, albumId);
        Bundle args = new Bundle();
        args.putInt("album_id", albumId);

        EditAlbumActivity edit = new EditAlbumActivity(args);
        app.present(edit);
        EditText name = first(edit.getFragmentView(), EditText.class);
        name.setText("New name");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        await(() -> "New name".equals(AlbumHandlers.title(albumId)));
        await(() -> "New name".equals(ChatManager2.getInstance().getDialog(albumId).title));
        // The album screen opened before the edit must now show the new name in its first
        // DrawableTextView, so it has to refresh from the dialog update.
        assertEquals("New name", first(album.getFragmentView(), DrawableTextView.class).getText().toString());

        EditAlbumActivity delete = new EditAlbumActivity(args);
        app.present(delete);
        // The first ButtonCell on the edit screen deletes the album; confirm accepts the dialog
        // that follows.
        first(delete.getFragmentView(), com.belvinix.ui.cell.ButtonCell.class).performClick();
        confirm();
        // Both the server record and the local dialog must be gone.
        await(() -> AlbumHandlers.title(albumId) == null);
        await(() -> ChatManager2.getInstance().getDialog(albumId) == null);
    }

    @Test
    public void accessIsSetToNobodyThenToOneContact() throws Exception {
        Backend.start();
        AuthAuthorization friend = signUp("friend");
        AuthAuthorization stranger = signUp("stranger");
        AuthAuthorization owner = signUp("owner");
        // Only the friend is the owner's contact, so only the friend can be picked later; the
        // stranger must stay out at every step.
        ContactHandlers.addContact(owner.info.id, friend.info.id);
        signIn(owner);
        int albumId = createAlbum("Family", true);
        ScreenHost app = new ScreenHost();
        openAlbum(app.activity, albumId);
        // Menu item 1 on the album screen opens the privacy screen.
        tapMenu(app.host, 1);
        AlbumPrivacyFragment privacy = (AlbumPrivacyFragment) app.top();

        // Nobody, then done: only the owner sees the photos.
        all(privacy.getFragmentView(), RadioCell.class).get(2).performClick();
        // Menu item 0 saves the choice.
        tapMenu(app.host, 0);
        await(() -> !AlbumHandlers.canSee(albumId, friend.info.id));
        assertFalse(AlbumHandlers.canSee(albumId, stranger.info.id));

        // Manage users: the contact picked is saved at once, as the one exception.
        privacy = new AlbumPrivacyFragment(privacy.getArgs());
        app.present(privacy);
        // The participant list must be loaded before its rows act on it.
        await(() -> ChatManager2.getInstance().getParticipants(albumId) != null);
        // Child 4 of the first LinearLayout is the manage users row, so any change in row order
        // moves it.
        View manageUsers = first(privacy.getFragmentView(), android.widget.LinearLayout.class).getChildAt(4);
        manageUsers.performClick();
        settle();
        UserSelectionFragment selection = (UserSelectionFragment) app.top();
        // The first checkbox belongs to the friend, the owner's only contact.
        first(selection.getFragmentView(), CheckBox.class).setChecked(true);
        tapMenu(app.host, 0);
        await(() -> AlbumHandlers.canSee(albumId, friend.info.id));
        assertFalse(AlbumHandlers.canSee(albumId, stranger.info.id));
    }

    @Test
    public void photosOfAnAlbumNobodyMaySeeAreRefused() throws Exception {
        Backend.start();
        AuthAuthorization stranger = signUp("outsider");
        signIn(signUp("keeper"));
        // Created with false, so the keeper alone may see its photos.
        int albumId = createAlbum("Secret", false);
        AlbumHandlers.addPhoto(albumId, 0xff993333);
        com.belvinix.schema.Album album = ChatManager2.getInstance().getDialog(albumId);
        signIn(stranger);
        // The stranger gets the album into the local cache directly, so the album screen can open
        // it without loading it.
        ChatManager2.getInstance().cacheDialog(album, false);
        // Filled from the first argument of USER_RESTRICTED; 0 means nothing has been received
        // yet.
        int[] restricted = {0};
        NotificationCenter.getInstance().addObserver(new NotificationCenter.NotificationCenterDelegate() {
            @Override
            public void didReceivedNotification(int id, Object... args) {
                restricted[0] = (int) args[0];
            }
        }, NotificationCenter.USER_RESTRICTED);

        AlbumFragment fragment = openAlbum(new ScreenHost().activity, albumId);

        await(() -> restricted[0] != 0);
        assertEquals(album.photoCount, restricted[0]);
        // Only the row's cover is shown. With two visible photos the count is three (the cover
        // plus one per photo, as in the test below), so a count of one means no photo is listed.
        assertTrue(all(fragment.getFragmentView(), AvatarImageView.class).size() == 1);
    }

    @Test
    public void albumRowShowsTitleCountPrivateMarkAndDownloadedCover() throws Exception {
        Backend.start();
        signIn(signUp("shower"));
        int albumId = createAlbum("Private one", false);
        AlbumHandlers.addPhoto(albumId, 0xff00aa00);
        AlbumHandlers.addPhoto(albumId, 0xff0000aa);
        ScreenHost app = new ScreenHost();
        // The album as the owner's album list gives it, with its cover.
        ChatManager2.getInstance().clear();
        ChatManager2.getInstance().loadDialog(Session.getUserId(), 0, 20, false);
        await(() -> ChatManager2.getInstance().getDialog(albumId) != null);

        AlbumFragment fragment = openAlbum(app.activity, albumId);
        AlbumCellView row = first(fragment.getFragmentView(), AlbumCellView.class);
        // The row is laid out alone so its texts and label are in their final state.
        layout(row);

        List<DrawableTextView> texts = all(row, DrawableTextView.class);
        assertEquals("Private one", texts.get(0).getText().toString());
        // The second text carries the photo count, 2 for the two photos added.
        assertTrue(texts.get(1).getText().toString().contains("2"));
        // The label is the private mark, shown because the album was created with false.
        assertEquals(View.VISIBLE, first(row, TextLabelView.class).getVisibility());
        await(() -> first(row, AvatarImageView.class).getImageReceiver().hasBitmapImage());
        // The album's photos are listed under the row, each fetched from the stand-in.
        await(() -> all(fragment.getFragmentView(), AvatarImageView.class).size() == 3);
        for (AvatarImageView photo : all(fragment.getFragmentView(), AvatarImageView.class)) {
            // Each photo's own ImageReceiver must come to hold a bitmap.
            await(() -> photo.getImageReceiver().hasBitmapImage());
        }
    }

    private static void send(CommentsView comments, String text) {
        CommentInputView input = first(comments, CommentInputView.class);
        first(input, EditText.class).setText(text);
        // The last ImageView in the input row is taken as the send button.
        all(input, android.widget.ImageView.class).get(all(input, android.widget.ImageView.class).size() - 1).performClick();
    }

    @Test
    public void photoIsLikedAndCommentedWithAReplyAndADelete() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("photographer");
        signIn(me);
        int albumId = createAlbum("Trip", true);
        long photoId = AlbumHandlers.addPhoto(albumId, 0xffcc8800);
        AlbumFragment fragment = openAlbum(new ScreenHost().activity, albumId);
        PhotoActionsView actions = openViewer(fragment);
        LikeCommentBar bar = first(actions, LikeCommentBar.class);

        // Like, then the likers sheet lists me.
        first(bar, android.widget.ImageView.class).performClick();
        // The server's like list must hold the user's id before the likers sheet is opened.
        await(() -> AlbumHandlers.likes(photoId).contains(me.info.id));
        // In the bar, text 0 opens the likers sheet and text 2 opens the comments sheet; the rest
        // of the class uses the same indexes.
        all(bar, TextView.class).get(0).performClick();
        LikesView likes = first(actions, LikesView.class);
        await(() -> first(likes, RecyclerListView.class).getAdapter().getItemCount() >= 1);

        // Comment; then, with the viewer opened again, reply to it and delete it.
        all(bar, TextView.class).get(2).performClick();
        CommentsView comments = first(actions, CommentsView.class);
        send(comments, "Nice light");
        await(() -> AlbumHandlers.comments(photoId).size() == 1);
        assertEquals("Nice light", AlbumHandlers.comments(photoId).get(0).text);
        assertEquals(me.info.id, AlbumHandlers.comments(photoId).get(0).toId);
        // The sheet's first page has come (no loading row), so its request is freed: a request
        // still out would keep the reopened sheet's identical one from going.
        CommentsView.CommentsAdapter shown = (CommentsView.CommentsAdapter) first(comments, RecyclerListView.class).getAdapter();
        await(() -> shown.getItemCount() == 0 || shown.getItemViewType(0) != 2);
        settle();

        PhotoViewer.getInstance().closePhoto();
        // Reopening builds a new actions view, so its comments sheet loads the comment from the
        // server.
        PhotoActionsView reopened = openViewer(fragment);
        all(first(reopened, LikeCommentBar.class), TextView.class).get(2).performClick();
        CommentsView sheet = first(reopened, CommentsView.class);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) first(sheet, RecyclerListView.class).getAdapter();
        // Waits until there is exactly one row and it resolves to a comment.
        await(() -> adapter.getItemCount() == 1 && adapter.getComment(0) != null);
        Comment first = adapter.getComment(0);
        sheet.showCommentMenu(first);
        choose("Reply");
        send(sheet, "Thanks");
        await(() -> AlbumHandlers.comments(photoId).size() == 2);
        // The reply's replyId must equal the first comment's fromId, which the tests use as a
        // comment's id, as the report key below also does.
        assertEquals(first.fromId, AlbumHandlers.comments(photoId).get(1).replyId);

        sheet.showCommentMenu(first);
        choose("Delete");
        confirm();
        // After Delete the first comment's out flag is set on the server while the reply's stays
        // clear, so only the chosen comment is marked.
        await(() -> AlbumHandlers.comments(photoId).get(0).out);
        assertFalse(AlbumHandlers.comments(photoId).get(1).out);
        PhotoViewer.getInstance().closePhoto();

        // The album opened again sends the photo with the like and the comment left in its counts.
        PhotoActionsView again = openViewer(openAlbum(fragment.getParentActivity(), albumId));
        // One like stays. Two comments were sent and one deleted, so the comments text reads the
        // plural form for 1.
        assertEquals(LocaleController.formatPluralString("Likes", 1), all(first(again, LikeCommentBar.class), TextView.class).get(0).getText().toString());
        assertEquals(LocaleController.formatPluralString("Comments", 1), all(first(again, LikeCommentBar.class), TextView.class).get(2).getText().toString());
        PhotoViewer.getInstance().closePhoto();
    }

    @Test
    public void likersOfAPhotoLoadAfterAnotherPhotosLoadFailed() throws Exception {
        Backend.start();
        AuthAuthorization me = signUp("lookback");
        signIn(me);
        int goneId = createAlbum("Gone", true);
        AlbumHandlers.addPhoto(goneId, 0xff556677);
        int keptId = createAlbum("Kept", true);
        long keptPhoto = AlbumHandlers.addPhoto(keptId, 0xff776655);
        ScreenHost app = new ScreenHost();
        // A like on the kept album's photo first, so its likers list has one entry to show later.
        first(first(openViewer(openAlbum(app.activity, keptId)), LikeCommentBar.class), android.widget.ImageView.class).performClick();
        await(() -> AlbumHandlers.likes(keptPhoto).contains(me.info.id));
        PhotoViewer.getInstance().closePhoto();

        // The likers of a photo whose album is deleted meanwhile are refused.
        PhotoActionsView gone = openViewer(openAlbum(app.activity, goneId));
        // The album is deleted while its viewer stays open, so the likers request below is for a
        // photo the server no longer has.
        ChatManager2.getInstance().deleteChat(goneId);
        await(() -> AlbumHandlers.title(goneId) == null);
        // This request is refused; the rest of the test checks that the refusal does not stop the
        // kept photo's likers from loading.
        all(first(gone, LikeCommentBar.class), TextView.class).get(0).performClick();
        PhotoViewer.getInstance().closePhoto();

        PhotoActionsView kept = openViewer(openAlbum(app.activity, keptId));
        all(first(kept, LikeCommentBar.class), TextView.class).get(0).performClick();
        RecyclerListView likers = first(first(kept, LikesView.class), RecyclerListView.class);
        // One row that is not of type 2, the loading row, means the likers arrived.
        await(() -> likers.getAdapter().getItemCount() == 1 && likers.getAdapter().getItemViewType(0) != 2);
        PhotoViewer.getInstance().closePhoto();
    }

    private static PhotoActionsView openViewer(AlbumFragment fragment) throws Exception {
        // Two AvatarImageViews are the album row's cover and its single photo; index 1 is the
        // photo, and clicking it opens PhotoViewer, whose actions view is returned.
        await(() -> all(fragment.getFragmentView(), AvatarImageView.class).size() == 2);
        all(fragment.getFragmentView(), AvatarImageView.class).get(1).performClick();
        PhotoActionsView actions = PhotoViewer.getInstance().getActionsView();
        // Laid out at 480x800 so its child views have sizes before they are used.
        layout(actions);
        return actions;
    }

    @Test
    public void commentPhotoDocumentAndRoomReportsReachTheStandIn() throws Exception {
        Backend.start();
        AuthAuthorization owner = signUp("poster");
        AuthAuthorization viewer = signUp("reporter");
        signIn(owner);
        int albumId = createAlbum("Public", true);
        long photoId = AlbumHandlers.addPhoto(albumId, 0xff777777);
        com.belvinix.schema.Album album = ChatManager2.getInstance().getDialog(albumId);
        // The owner posts the comment that the other user then reports.
        send(openComments(new ScreenHost().activity, albumId), "Buy coins here");
        await(() -> AlbumHandlers.comments(photoId).size() == 1);
        PhotoViewer.getInstance().closePhoto();

        // The other user reports the comment from the viewer's comments sheet.
        signIn(viewer);
        // Caches the owner's album dialog for the reporter, who has not loaded it.
        ChatManager2.getInstance().cacheDialog(album, false);
        CommentsView sheet = openComments(new ScreenHost().activity, albumId);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) first(sheet, RecyclerListView.class).getAdapter();
        await(() -> adapter.getItemCount() == 1 && adapter.getComment(0) != null);
        sheet.showCommentMenu(adapter.getComment(0));
        // Report is picked from the comment menu, then Spam from the reasons.
        choose("Report");
        choose("Spam");
        int commentId = AlbumHandlers.comments(photoId).get(0).fromId;
        // Comment reports start with comment:, the comment's fromId and a colon; the rest of the
        // key is not checked.
        await(() -> AlbumHandlers.reports().stream().anyMatch(r -> r.startsWith("comment:" + commentId + ":")));
        PhotoViewer.getInstance().closePhoto();

        // A document, a photo and a room, through ReportController.
        com.belvinix.schema.ProfileSettings docMessage = new com.belvinix.schema.ProfileSettings();
        // Both messages use the same media and entities types; they differ only in whether a
        // document or a photo is set.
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
        // The callback counts each finished report whatever its outcome; it returns kotlin.Unit
        // because it is a Kotlin function type.
        com.belvinix.controllers.ReportController.INSTANCE.reportMessage(new com.belvinix.MessageObject(docMessage), com.belvinix.model.ReportReason.ABUSE, (ok, error) -> {
            done[0]++;
            return kotlin.Unit.INSTANCE;
        });
        com.belvinix.controllers.ReportController.INSTANCE.reportMessage(new com.belvinix.MessageObject(photoMessage), com.belvinix.model.ReportReason.SPAM, (ok, error) -> {
            done[0]++;
            return kotlin.Unit.INSTANCE;
        });
        // reportRoom takes no callback, so its arrival is checked on the server's report list as
        // room:77:2.
        com.belvinix.controllers.ReportController.INSTANCE.reportRoom(room, com.belvinix.model.ReportReason.ABUSE);
        await(() -> done[0] == 2 && AlbumHandlers.reports().contains("room:77:2"));
        ArrayList<String> reports = AlbumHandlers.reports();
        // Document and photo reports carry the id and access hash, 501:502 and 601:602; the part
        // after them is not checked.
        assertTrue(reports.stream().anyMatch(r -> r.startsWith("document:501:502:")));
        assertTrue(reports.stream().anyMatch(r -> r.startsWith("photo:601:602:")));
    }

    /** The album presented over the start room, its photo opened and the comments sheet up, once its first page is in. */
    private static CommentsView openComments(Activity activity, int albumId) throws Exception {
        PhotoActionsView actions = openViewer(openAlbum(activity, albumId));
        all(first(actions, LikeCommentBar.class), TextView.class).get(2).performClick();
        CommentsView sheet = first(actions, CommentsView.class);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) first(sheet, RecyclerListView.class).getAdapter();
        // An empty list, or a first row not of type 2 (the loading row), means the first page has
        // come.
        await(() -> adapter.getItemCount() == 0 || adapter.getItemViewType(0) != 2);
        return sheet;
    }

    /** A comment's row lays out its text and replies when it is drawn, and takes that height. */
    private static int drawnHeight(CommentView row) {
        // Drawing on an offscreen 480x800 bitmap runs the row's text layout; the actions view is
        // then laid out again so the row is measured with it.
        row.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
        layout(PhotoViewer.getInstance().getActionsView());
        return row.getMeasuredHeight();
    }

    @Test
    public void aSentCommentAndItsReplyShowInTheOpenSheet() throws Exception {
        // The start room from HubRoutesTest supplies the activity and the signed-in user that
        // createAlbum relies on.
        Activity activity = HubRoutesTest.startRoom("lanterns@example.com");
        int albumId = createAlbum("Festival", true);
        AlbumHandlers.addPhoto(albumId, 0xffcc3300);
        CommentsView sheet = openComments(activity, albumId);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) first(sheet, RecyclerListView.class).getAdapter();

        send(sheet, "Lanterns everywhere tonight");
        await(() -> adapter.getItemCount() == 1 && adapter.getComment(0) != null);
        assertEquals("Lanterns everywhere tonight", adapter.getComment(0).text);

        // The reply is drawn in its comment's row, which grows by it.
        CommentView row = first(sheet, CommentView.class);
        // The row's height before any reply, taken by drawing it.
        int height = drawnHeight(row);
        sheet.showCommentMenu(adapter.getComment(0));
        choose("Reply");
        send(sheet, "Best dumpling stall is by the gate");
        // drawnHeight redraws on every poll, so the wait ends once the reply has been laid into
        // the row.
        await(() -> drawnHeight(row) > height);
        PhotoViewer.getInstance().closePhoto();
    }

    @Test
    public void commentMenuAddsThenDeletesTheAuthorAsContact() throws Exception {
        Activity activity = HubRoutesTest.startRoom("gate@example.com");
        AuthAuthorization author = signUp("dumplings");
        int albumId = createAlbum("Night market", true);
        long photoId = AlbumHandlers.addPhoto(albumId, 0xff3366cc);
        // The comment comes from another user, so its menu offers contact actions on that author.
        AlbumHandlers.addComment(photoId, author.info.id, "Best dumpling stall is by the gate");
        CommentsView sheet = openComments(activity, albumId);
        CommentsView.CommentsAdapter adapter = (CommentsView.CommentsAdapter) first(sheet, RecyclerListView.class).getAdapter();
        // openComments has already waited for the first page, so the comment is present.
        Comment comment = adapter.getComment(0);

        sheet.showCommentMenu(comment);
        choose("Add contact");
        // Both the server's contact list and the local ContactsController must agree before moving
        // on.
        await(() -> ContactHandlers.hasContact(Session.getUserId(), author.info.id) && ContactsController.getInstance().isContact(author.info.id));
        sheet.showCommentMenu(comment);
        choose("Delete contact");
        await(() -> !ContactHandlers.hasContact(Session.getUserId(), author.info.id));
        PhotoViewer.getInstance().closePhoto();
    }
}
