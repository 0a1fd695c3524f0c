/*
 * Holds the feeds in one list that updateItems replaces or extends. getItemViewType picks a row
 * kind from the class of each feed's content, and onCreateViewHolder builds the matching view.
 * Every FeedItemView gets one shared delegate. Binding stores the position as the view's tag, and
 * the delegate reads it back through getFeed to find the row's Feed before calling the
 * FeedListener. The loading flag adds one extra position at the end, where nothing is bound.
 */
package com.belvinix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.ChatController;
import com.belvinix.schema.Feed;
import com.belvinix.schema.FeedAction;
import com.belvinix.schema.FeedActionVariant2;
import com.belvinix.schema.FeedRequest;
import com.belvinix.schema.IntPairMessage;
import com.belvinix.schema.LoginMessage;
import com.belvinix.schema.Photo;
import com.belvinix.schema.ProfileUpdateMessage;
import com.belvinix.ui.cell.LoadingCell;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.feed.ActionFeedItemView;
import com.belvinix.ui.feed.FeedAlbumCoverView;
import com.belvinix.ui.feed.FeedAlbumPhotosView;
import com.belvinix.ui.feed.FeedCommentView;
import com.belvinix.ui.feed.FeedItemView;
import com.belvinix.ui.feed.FeedLikeView;
import com.belvinix.ui.feed.RoomFeedItemView;

import java.util.ArrayList;

/**
 * The feed drawer's rows, one per feed item by the kind of its action, and a loading row after
 * them while a page loads. Each row's tag is its position, which the photo viewer matches its
 * thumbnail by. The rows' clicks become the drawer's actions; the Join button joins the room (ChatController.joinRoom).
 */
public class FeedAdapter extends RecyclerListView.SelectionAdapter {

    public interface FeedListener {
        void onPhotoClick(Photo photo, int index, int viewTag);

        void onAlbumClick(int managedId);

        void onDialogClick(long dialogId);

        void onFeedOptions(Feed feed);
    }

    private static final int TYPE_ACTION = 0;
    private static final int TYPE_ROOM = 1;
    private static final int TYPE_ALBUM = 2;
    private static final int TYPE_ALBUM_PHOTOS = 3;
    private static final int TYPE_COMMENT = 4;
    private static final int TYPE_LIKE = 5;
    private static final int TYPE_LOADING = 6;

    private final Context context;
    /**
     * Positions 0 to size-1 are feeds. Position size is the loading row while loading is set.
     */
    private final ArrayList<Feed> items = new ArrayList<>();
    private boolean loading;
    private FeedListener listener;

    /**
     * One delegate serves every row and tells the rows apart by their tags.
     */
    private final FeedItemView.FeedItemDelegate delegate = new FeedItemView.FeedItemDelegate() {
        @Override
        public void onAvatarClick(FeedItemView view) {
            Feed feed = getFeed(view);
            // A stale tag or a missing listener drops the tap.
            if (feed == null || listener == null) {
                return;
            }
            // A room row's avatar is the room's, as a negative dialog id.
            listener.onDialogClick(view instanceof RoomFeedItemView ? -((RoomFeedItemView) view).getRoomId() : feed.offset);
        }

        @Override
        public void onJoinClick(FeedItemView view) {
            // The join passes no callback and no listener is told, so nothing opens after joining.
            ChatController.getInstance().joinRoom(((RoomFeedItemView) view).getRoomId(), null);
        }

        @Override
        public void onPhotoClicked(FeedItemView view, Photo photo, int id) {
            if (listener != null) {
                // The tag is the row's position as set in onBindViewHolder. For example, a photo
                // in the third row passes viewTag 2.
                listener.onPhotoClick(photo, id, (int) view.getTag());
            }
        }

        @Override
        public void onMessageClicked(FeedItemView view, int id) {
            if (listener != null) {
                listener.onAlbumClick(id);
            }
        }

        @Override
        public void onOptionsClick(FeedItemView view) {
            Feed feed = getFeed(view);
            if (feed != null && listener != null) {
                listener.onFeedOptions(feed);
            }
        }
    };

    public FeedAdapter(Context context) {
        this.context = context;
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

    /**
     * Shows or hides the loading row; the list is told only when notify is set.
     */
    public void setLoading(boolean value, boolean notify) {
        // Without notify, the item count changes quietly until some later notify call.
        loading = value;
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * A later page is added after the items; the first page replaces them.
     */
    public void updateItems(ArrayList<Feed> feeds, boolean append) {
        if (!append) {
            // An empty page with append false leaves the list empty.
            items.clear();
        }
        items.addAll(feeds);
        notifyDataSetChanged();
    }

    private Feed getFeed(View view) {
        Object tag = view.getTag();
        // A tag that is not an Integer, or that points past the current items because the list
        // shrank since binding, gives null.
        if (!(tag instanceof Integer) || (int) tag >= items.size()) {
            return null;
        }
        return items.get((int) tag);
    }

    @Override
    public boolean isEnabled(RecyclerView.ViewHolder holder) {
        // Rows are never selectable as list items. Taps reach the feed only through the rows'
        // delegate calls.
        return false;
    }

    @Override
    public int getItemCount() {
        // For example, 10 feeds while loading give 11 positions, the last being the loading row.
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= items.size()) {
            return TYPE_LOADING;
        }
        FeedAction content = items.get(position).content;
        // Content classes are tested in this order, and any other content falls back to the
        // generic action row.
        if (content instanceof FeedRequest) {
            return TYPE_ROOM;
        } else if (content instanceof FeedActionVariant2) {
            return TYPE_ALBUM;
        } else if (content instanceof IntPairMessage) {
            return TYPE_ALBUM_PHOTOS;
        } else if (content instanceof ProfileUpdateMessage) {
            return TYPE_COMMENT;
        } else if (content instanceof LoginMessage) {
            return TYPE_LIKE;
        }
        return TYPE_ACTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TYPE_ROOM:
                view = new RoomFeedItemView(context);
                break;
            case TYPE_ALBUM:
                view = new FeedAlbumCoverView(context);
                break;
            case TYPE_ALBUM_PHOTOS:
                view = new FeedAlbumPhotosView(context);
                break;
            case TYPE_COMMENT:
                view = new FeedCommentView(context);
                break;
            case TYPE_LIKE:
                view = new FeedLikeView(context);
                break;
            case TYPE_LOADING:
                view = new LoadingCell(context);
                break;
            default:
                view = new ActionFeedItemView(context);
                break;
        }
        // The loading cell is not a FeedItemView and gets no delegate, so only feed rows report
        // clicks.
        if (view instanceof FeedItemView) {
            ((FeedItemView) view).setListener(delegate);
        }
        // Every row takes the full width and wraps its own height.
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new RecyclerListView.ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The loading row has no feed and keeps no position tag.
        if (position >= items.size()) {
            return;
        }
        Feed feed = items.get(position);
        View view = holder.itemView;
        // The tag is rewritten on every bind, so a recycled view always points at its current
        // position.
        view.setTag(position);
        ((FeedItemView) view).setFeedData(feed);
    }
}
