/*
 * Finds the album in ChatManager2's cache, loading and caching it if it is absent. It then asks
 * ChatManager2 for the photos and waits for a MESSAGES_LOAD_RESULT tagged with this fragment's
 * classGuid. Each result replaces the photo list and rebuilds the column of tiles, and
 * updateInterfaces refreshes the title and album row from the cache. The photo list lives apart
 * from the views, so results that arrive before createView are drawn when the view is built.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.belvinix.AndroidUtilities;
import com.belvinix.AssetFileManager;
import com.belvinix.ChatManager2;
import com.belvinix.ChatUtils;
import com.belvinix.MessagesController;
import com.belvinix.NotificationCenter;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.Album;
import com.belvinix.schema.Photo;
import com.belvinix.schema.PhotoSize;
import com.belvinix.schema.PhotoSizeEmpty;
import com.belvinix.schema.UpdateState;
import com.belvinix.ui.PhotoViewer;
import com.belvinix.ui.cell.AlbumCellView;
import com.belvinix.ui.components.AvatarImageView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

/**
 * One album, identified by the "album_id" argument: its row (cover, title, count, private mark)
 * and its photos, loaded from the backend. A tap on a photo opens it in the PhotoViewer. The
 * album's owner (ChatUtils.isMuted) also gets the rename/delete and access screens in the menu.
 */
public class AlbumFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Ids of the two owner-only menu items; -1 is the back button.
     */
    private static final int edit_item = 1;
    private static final int privacy_item = 2;

    private int albumId;
    private Album album;
    private AlbumCellView albumCell;
    private LinearLayout photosLayout;
    private final ArrayList<Photo> photos = new ArrayList<>();

    public AlbumFragment(Bundle args) {
        super(args);
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // A missing argument gives album id 0, which is looked up like any other.
        albumId = arguments.getInt("album_id", 0);
        album = ChatManager2.getInstance().getDialog(albumId);
        if (album == null) {
            album = MessagesController.getInstance().loadAlbum(albumId);
            ChatManager2.getInstance().cacheDialog(album, true);
        }
        // If neither the cache nor loadAlbum has the album, creation fails and no observers are
        // added.
        if (album == null) {
            return false;
        }
        // Observers are registered only once the album exists; onFragmentDestroy removes them.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.MESSAGES_LOAD_RESULT);
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.updateInterfaces);
        // The photos are asked for by owner and album.
        ChatManager2.getInstance().loadMessages(album.photoCount, albumId, 100, false, classGuid);
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.MESSAGES_LOAD_RESULT);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.updateInterfaces);
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(album.title);
        // ChatUtils.isMuted is read once, when the view is made; a later change doesn't add or
        // remove the items.
        if (ChatUtils.isMuted(album)) {
            actionBar.createMenu().addItem(edit_item, R.drawable.ic_check);
            actionBar.createMenu().addItem(privacy_item, R.drawable.ic_users);
        }
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // -1 is the back arrow, which closes the fragment.
                if (id == -1) {
                    finishFragment();
                } else if (id == edit_item || id == privacy_item) {
                    Bundle args = new Bundle();
                    args.putInt("album_id", albumId);
                    // Both screens get the same album_id this fragment was opened with.
                    presentFragment(id == edit_item ? new EditAlbumActivity(args) : new AlbumPrivacyFragment(args));
                }
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setBackgroundColor(ThemeManager.getColor("windowBackground"));
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(layout);

        albumCell = new AlbumCellView(context);
        albumCell.setAlbum(album);
        layout.addView(albumCell, LayoutHelper.createLinear(-1, -2));

        photosLayout = new LinearLayout(context);
        photosLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(photosLayout, LayoutHelper.createLinear(-1, -2));
        // Draws whatever photos arrived before the view existed.
        updatePhotos();

        fragmentView = scrollView;
        return fragmentView;
    }

    private void updatePhotos() {
        // Before createView there is no layout; the list is kept and drawn later.
        if (photosLayout == null) {
            return;
        }
        // Every call rebuilds all tiles from scratch.
        photosLayout.removeAllViews();
        for (Photo photo : photos) {
            AvatarImageView imageView = new AvatarImageView(getParentActivity());
            PhotoSize size = AssetFileManager.getClosestPhotoSize(photo.sizes, AndroidUtilities.getPhotoSize());
            // A photo with no usable size still gets a tile that opens the viewer; only its image
            // stays empty.
            if (size != null && !(size instanceof PhotoSizeEmpty) && !(size.location instanceof UpdateState)) {
                imageView.setImageLocation(size.location, null, null);
            }
            imageView.setOnClickListener(v -> {
                // The viewer is a singleton; setting the activity and fragment on each tap points
                // it at this screen before it opens.
                PhotoViewer.getInstance().setParentActivity(getParentActivity());
                PhotoViewer.getInstance().setParentFragment(this);
                PhotoViewer.getInstance().openPhoto(photo, null);
            });
            // Full width, 240 high, with 4 above each tile.
            photosLayout.addView(imageView, LayoutHelper.createLinear(-1, 240, 0, 4, 0, 0));
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.MESSAGES_LOAD_RESULT) {
            // Only results tagged with this fragment's classGuid count; the others belong to other
            // screens.
            if ((int) args[3] != classGuid) {
                return;
            }
            // args[1] replaces the list rather than extending it.
            photos.clear();
            photos.addAll((ArrayList<Photo>) args[1]);
            updatePhotos();
        } else if (id == NotificationCenter.updateInterfaces) {
            Album updated = ChatManager2.getInstance().getDialog(albumId);
            // An album no longer in the cache leaves the old one shown.
            if (updated != null) {
                album = updated;
                if (actionBar != null) {
                    actionBar.setTitle(album.title);
                }
                if (albumCell != null) {
                    albumCell.setAlbum(album);
                }
            }
        }
    }
}
