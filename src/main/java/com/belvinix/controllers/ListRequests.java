/*
 * Loads the users who liked a photo and sets a photo's like state on the server. fetchList allows
 * one fetch at a time through the loading flag, set when a request goes out and cleared on the UI
 * thread after the response or an error. A response is cast item by item into users, passed to
 * MessagesController, saved through UserRepository and handed to the caller. setLiked changes the
 * photo locally and broadcasts MEDIA_UPDATE before sending the like request through sendReadState.
 */
package com.belvinix.controllers;

import com.belvinix.AndroidUtilities;
import com.belvinix.MediaUpdate;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.ResultCallback;
import com.belvinix.UserRepository;
import com.belvinix.schema.GetLikeUsersRequest;
import com.belvinix.schema.ObjectVector;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoUpdate;
import com.belvinix.schema.RequestSender;
import com.belvinix.schema.SetLikeStatusRequest;
import com.belvinix.schema.TimeSpan;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.Update;
import com.belvinix.schema.User;

import java.util.ArrayList;

public class ListRequests extends CoroutineRpcClient {

    private volatile static ListRequests instance;

    /**
     * Same double-checked locking as ChatRequests: one volatile read on the fast path, a second
     * check under the class lock.
     */
    public static ListRequests getInstance() {
        //Standard DCL
        ListRequests localInstance = instance;
        if (localInstance == null) {
            synchronized (ListRequests.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new ListRequests();
                }
            }
        }
        return localInstance;
    }

    /**
     * This is set while a fetchList is in flight and cleared on the UI thread after the response
     * is handled or the request fails.
     */
    private boolean loading;


    public void fetchList(Photo photo, int offset, int limit, ResultCallback<ArrayList<User>> callback) {
        // Any fetch in flight blocks every other, whatever the photo, offset or limit, and the
        // dropped call never runs its callback.
        if (loading) {
            return;
        }

        loading = true;

        PhotoUpdate peer = new PhotoUpdate();
        peer.photo = new TimeSpan();
        peer.photo.id = photo.photoId;
        peer.photo.accessHash = photo.accessHash;

        GetLikeUsersRequest request = new GetLikeUsersRequest();
        request.peer = peer;
        request.offset = offset;
        request.limit = limit;

        final RequestSender _call = createCall(request);

        _call.setResponseListener((ObjectVector objectVector) -> {
            onListLoaded(callback, objectVector);
        });
        // A failed fetch is over too, so later fetches go out.
        _call.setErrorListener(error -> AndroidUtilities.runOnUIThread(() -> loading = false));
        _call.execute();
    }

    private void onListLoaded(ResultCallback<ArrayList<User>> callback, ObjectVector objectVector) {
        ArrayList<User> userList = new ArrayList<>();

        for (int i = 0; i < objectVector.items.size(); i++) {
            // Each item is cast to User, so a non-User item throws ClassCastException here.
            User user = (User) objectVector.items.get(i);
            userList.add(user);
        }

        // Users are put into MessagesController on the response thread, before the UI-thread step
        // saves them.
        MessagesController.getInstance().putUsers(userList, null, false, true);

        AndroidUtilities.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                onLoadFinished(userList);
            }
        });


        // The callback is called on this thread, not posted like onLoadFinished.
        callback.run(userList);
    }

    /**
     * Runs on the UI thread; clearing loading lets the next fetchList go out.
     */
    private void onLoadFinished(ArrayList<User> userList) {
        loading = false;

        UserRepository.getInstance().saveUsers(userList, false);
    }

    public void setLiked(Photo photo, boolean isLiked) {
        // A null photo is ignored.
        if (photo == null)
            return;

        // The count moves by one toward the new state without reading the old one, so two calls
        // with true raise likeCount by 2.
        photo.likeCount += (isLiked ? 1 : -1);
        photo.liked = isLiked;

        MessagesController.getInstance().updatePhoto(photo);

        MediaUpdate mediaUpdate = new MediaUpdate();
        mediaUpdate.photo = photo;
        mediaUpdate.updated = true;

        NotificationCenter.getInstance().postNotification(NotificationCenter.MEDIA_UPDATE, mediaUpdate);


        PhotoUpdate peer = new PhotoUpdate();
        peer.photo = new TimeSpan();
        peer.photo.id = photo.photoId;
        peer.photo.accessHash = photo.accessHash;

        // The listener given here does nothing with the result, and no error listener is set, so
        // the local change stands either way.
        sendReadState(
                peer,
                isLiked,
                new RequestSender.ResponseListener<TlObject>() {
                    @Override
                    public void onResponse(TlObject result) {

                    }

                });
    }

    /**
     * Sends a SetLikeStatusRequest carrying the peer and flag, with the supplied listener as its
     * only listener.
     */
    private void sendReadState(Update update, boolean liked, RequestSender.ResponseListener result) {
        SetLikeStatusRequest request = new SetLikeStatusRequest();
        request.liked = liked;
        request.peer = update;

        RequestSender call = createCall(request);
        call.setResponseListener(result);
        call.execute();
    }


}
