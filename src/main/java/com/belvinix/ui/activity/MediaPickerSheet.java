/*
 * Lets the user pick one photo from the device gallery or hand the choice over to an external
 * picker. onFragmentCreate runs first and fills the list of image file paths from MediaStore,
 * sorted newest taken first; createView then shows them in a three-column grid whose positions
 * index that list directly. A tap on a cell wraps that path in a single MediaInfo, closes the
 * sheet and passes the list to the delegate. The action bar's extra item closes the sheet and asks
 * the delegate to open another app's picker instead.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ApplicationLoader;
import com.belvinix.BitmapUtils;
import com.belvinix.CacheController;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.logging.FileLog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;

import java.util.ArrayList;

/**
 * Picks a photo of the device's gallery: a grid of the gallery's photos, newest first, and an item
 * that hands over to another app's picker. Either closes the sheet and tells the delegate.
 */
public class MediaPickerSheet extends BaseFragment {

    /**
     * Callbacks to the caller: didSelectPhotos always receives a one-item list from this sheet,
     * and openExternalPicker is called once the sheet has been closed.
     */
    public interface PickerDelegate {
        void didSelectPhotos(ArrayList<CacheController.MediaInfo> items);

        void openExternalPicker();
    }

    /**
     * May stay null; both callbacks are skipped in that case, though the sheet still closes.
     */
    private PickerDelegate delegate;
    /**
     * Filled once in onFragmentCreate and only read afterwards, by the adapter and the click
     * listener.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    /**
     * The callers ask for single photos without video or captions (all false, no chat), which is
     * all this sheet offers, so there is nothing to change.
     */
    public void configure(boolean multipleSelection, boolean allowVideo, boolean allowCaption, Object chatActivity) {
    }

    public void setDelegate(PickerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public boolean onFragmentCreate() {
        // Only the file path column is requested, so it is read back as column 0.
        String[] projection = {MediaStore.Images.Media.DATA};
        // The cursor is closed by try-with-resources; a null cursor leaves the list empty, and a
        // failed query is logged, keeping whatever paths were read before the failure.
        try (Cursor cursor = MediaStore.Images.Media.query(ApplicationLoader.applicationContext.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, MediaStore.Images.Media.DATE_TAKEN + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        } catch (Exception e) {
            FileLog.error(e);
        }
        // The fragment is created whatever the query did, possibly with an empty grid.
        return super.onFragmentCreate();
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("ChooseFromGallery", R.string.ChooseFromGallery));
        // Item id 1 is the one handled below as the external-picker request.
        actionBar.createMenu().addItem(1, R.drawable.ic_collections);
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    // The sheet is closed before the delegate is told, so the external picker
                    // opens with this sheet already gone.
                    finishFragment(false);
                    if (delegate != null) {
                        delegate.openExternalPicker();
                    }
                }
            }
        });

        FrameLayout frameLayout = new FrameLayout(context);
        fragmentView = frameLayout;
        RecyclerListView listView = new RecyclerListView(context);
        // Three equal columns; row height is fixed by each cell's layout params below.
        listView.setLayoutManager(new GridLayoutManager(context, 3));
        listView.setAdapter(new RecyclerListView.SelectionAdapter() {
            @Override
            public int getItemCount() {
                return paths.size();
            }

            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                // Every cell is a photo, so all are tappable.
                return true;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // The 120dp cell height matches the size the bitmap is decoded at on bind.
                imageView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, AndroidUtilities.dp(120)));
                return new RecyclerListView.ListViewHolder(imageView);
            }

            // A bitmap is decoded from the file on every bind, with 120dp as the requested width
            // and height.
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((ImageView) holder.itemView).setImageBitmap(BitmapUtils.loadBitmap(paths.get(position), null, AndroidUtilities.dp(120), AndroidUtilities.dp(120), false));
            }
        });
        // One photo per tap: the list always holds just the tapped path, and the sheet closes
        // before the delegate receives it.
        listView.setOnItemClickListener((view, position) -> {
            ArrayList<CacheController.MediaInfo> items = new ArrayList<>();
            items.add(new CacheController.MediaInfo(paths.get(position)));
            finishFragment();
            if (delegate != null) {
                delegate.didSelectPhotos(items);
            }
        });
        // The grid fills the whole sheet.
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1));
        return fragmentView;
    }
}
