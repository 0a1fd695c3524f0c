/*
 * Sends comment requests for photos: loading a page, deleting a comment and posting one, each
 * built as a request object and run through createCall from the base client. loadMessages drops a
 * repeat of an in-flight page by holding its key in pendingKeys until the response or the error
 * removes it on the UI thread. sendMessage raises the photo's comment count and broadcasts
 * MEDIA_UPDATE before the request goes out, then posts each stored comment from the reply to
 * commentsDidLoad. One shared instance is reached through getInstance.
 */
package com.belvinix.controllers;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.CommentsPage;
import com.belvinix.MediaUpdate;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.ResultCallback;
import com.belvinix.UserRepository;
import com.belvinix.schema.AlbumCoverParser;
import com.belvinix.schema.Comment;
import com.belvinix.schema.Comments;
import com.belvinix.schema.DeleteCommentsRequest;
import com.belvinix.schema.GetCommentsRequest;
import com.belvinix.schema.IdValueMessage;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoUpdate;
import com.belvinix.schema.RequestSender;
import com.belvinix.schema.SendCommentRequest;
import com.belvinix.schema.TimeSpan;
import com.belvinix.schema.Update2;

import java.util.ArrayList;

public class ChatRequests extends CoroutineRpcClient {

    private volatile static ChatRequests instance;
    /**
     * These are keys of loadMessages requests in flight. A repeat of the same key is ignored until
     * its response or its error clears it.
     */
    private final ArrayList<String> pendingKeys = new ArrayList<>();

    /**
     * The volatile field is read once into a local, and only a null result takes the class lock
     * and checks again, so at most one instance is built.
     */
    public static ChatRequests getInstance() {
        //Standard DCL
        ChatRequests localInstance = instance;
        if (localInstance == null) {
            synchronized (ChatRequests.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ChatRequests();
                }
            }
        }
        return localInstance;
    }


    public void loadMessages(Photo photo, int offset, int postId, int limit, ResultCallback<Comments> callback){
        // The key joins every paging argument: photo 42 at offset 0, post 7, limit 20 gives
        // "42:0:7:20", and a call differing in any one of them is sent.
        String key = String.valueOf(photo.photoId) + ":" + offset + ":" + postId + ":" + limit;

        if (pendingKeys.contains(key)){
            return;
        }
        pendingKeys.add(key);

        // The photo's id and access hash go into the request's peer; sendMessage builds its peer
        // the same way.
        PhotoUpdate peer = new PhotoUpdate();
        peer.photo = new TimeSpan();
        peer.photo.id = photo.photoId;
        peer.photo.accessHash = photo.accessHash;

        GetCommentsRequest request = new GetCommentsRequest();
        request.target = peer;
        request.postId = postId;
        request.offset = offset;
        request.limit = limit;

        final RequestSender _call = createCall(request);
        _call.setResponseListener(new RequestSender.ResponseListener<Comments>() {
            @Override
            public void onResponse(Comments comments) {
                ChatRequests.this.onResponse(key, callback, comments);
            }
        });
        // A failed request frees its key too, so the same page can be asked for again.
        _call.setErrorListener(error -> AndroidUtilities.runOnUIThread(() -> pendingKeys.remove(key)));
        _call.execute();
    }

    /**
     * Users go to MessagesController on the thread that delivers the response, the key is cleared
     * and users saved on the UI thread, and the caller's callback is called here, not posted to
     * the UI thread.
     */
    private void onResponse(String key, ResultCallback<Comments> callback, Comments comments){
        MessagesController.getInstance().putUsers(comments.users, null, false, true);

        AndroidUtilities.runOnUIThread(()->removeKey(key, comments));

        callback.run(comments);
    }

    /**
     * Runs on the UI thread; removing the key lets the same page be requested again.
     */
    private void removeKey(String key, Comments comments){
        pendingKeys.remove(key);

        UserRepository.getInstance().saveUsers(comments.users, false);
    }

    /**
     * Sets comment.out before sending; the id put in the delete list is comment.fromId, and the
     * reply is handed to showResponse.
     */
    public void markDeleted(Comment comment){
        comment.out = true;

        DeleteCommentsRequest deleteRequest = new DeleteCommentsRequest();
        deleteRequest.commentIds.add(comment.fromId);
        RequestSender call = createCall(deleteRequest);

        call.setResponseListener((AlbumCoverParser response) -> {
            ChatActivityLauncher.getInstance().showResponse(response, false);
        });
        call.execute();
    }

    public void sendMessage(Photo photo, String message, int replyTo){
        // A null photo sends nothing and changes no count.
        if (photo == null){
            return;
        }

        // The count is raised, stored and broadcast before the request is sent, without waiting
        // for the server.
        photo.commentCount = photo.commentCount + 1;
        MessagesController.getInstance().updatePhoto(photo);

        MediaUpdate mediaUpdate = new MediaUpdate();
        mediaUpdate.photo = photo;
        mediaUpdate.sent = true;

        NotificationCenter.getInstance().postNotification(NotificationCenter.MEDIA_UPDATE, mediaUpdate);


        PhotoUpdate peer = new PhotoUpdate();
        peer.photo = new TimeSpan();
        peer.photo.id = photo.photoId;
        peer.photo.accessHash = photo.accessHash;

        SendCommentRequest request = new SendCommentRequest();
        request.replyTo = peer;
        request.text = message;

        // Only a positive replyTo sets bit 1 of flags and fills replyId; 0 or a negative value
        // sends no reply id.
        if (replyTo > 0){
            request.flags |= 1;
            request.replyId = replyTo;
        }

        final RequestSender _call = createCall(request);
        _call.setResponseListener(new RequestSender.ResponseListener<AlbumCoverParser>() {
            @Override
            public void onResponse(AlbumCoverParser response) {
                ChatActivityLauncher.getInstance().showResponse(response, false);
                // The comment as the server stored it comes back as an IdValueMessage; the open
                // sheet takes it from commentsDidLoad, the page's offset naming its thread.
                for (Update2 update : response.updates) {
                    // Each IdValueMessage yields its own one-comment page, so a reply with two
                    // such updates posts commentsDidLoad twice.
                    if (update instanceof IdValueMessage) {
                        CommentsPage page = new CommentsPage();
                        page.photoId = photo.photoId;
                        page.offset = ((IdValueMessage) update).payload.replyId;
                        page.comments.add(((IdValueMessage) update).payload);
                        // The page is built on the response thread, but the notification is posted
                        // on the UI thread.
                        AndroidUtilities.runOnUIThread(() -> NotificationCenter.getInstance().postNotification(NotificationCenter.commentsDidLoad, page));
                    }
                }
            }

        });
        _call.execute();
    }
}
