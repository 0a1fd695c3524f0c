/*
 * Builds the data-and-storage screen as a one-column list with a header row and then one option
 * row per entry of KEEP_MEDIA_VALUES. Each option row is marked selected when AppController's
 * current keep-media setting equals its value, and that is read again every time the row is bound.
 * A tap writes the tapped value back to AppController and rebinds every row, so the mark moves to
 * the new choice. Nothing is held locally besides the adapter, so the screen always reflects the
 * controller's stored setting.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.controllers.AppController;
import com.belvinix.ui.cell.HeaderCell;
import com.belvinix.ui.cell.OptionRowView;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;

/**
 * Data and storage: how long downloaded media is kept, AppController's keep-media setting. A tap
 * on an option applies it at once.
 */
public class DataSettingsFragment extends BaseFragment {

    /**
     * The keep-media values offered, in row order after the header: 3 days, a week, a month, and
     * 4, which keeps media for good.
     */
    private static final int[] KEEP_MEDIA_VALUES = {0, 1, 2, 4};

    /**
     * Kept in a field so the click listener, created after the adapter, can ask it to rebind after
     * a change.
     */
    private RecyclerListView.Adapter adapter;

    /**
     * Maps a keep-media value to its localized label; 0, 1 and 2 have their own strings and every
     * other value, such as 4, falls through to the forever label.
     */
    private static String label(int value) {
        switch (value) {
            case 0:
                return LocaleController.getString("KeepMediaDays", R.string.KeepMediaDays);
            case 1:
                return LocaleController.getString("KeepMediaWeek", R.string.KeepMediaWeek);
            case 2:
                return LocaleController.getString("KeepMediaMonth", R.string.KeepMediaMonth);
            default:
                return LocaleController.getString("KeepMediaForever", R.string.KeepMediaForever);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("SettingsDataAndStorage", R.string.SettingsDataAndStorage));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                // Id -1 is handled as the back button and closes the fragment; no other ids are
                // acted on.
                if (id == -1) {
                    finishFragment();
                }
            }
        });

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createFrame(-1, -1f));
        listView.setAdapter(adapter = new RecyclerListView.Adapter() {
            @Override
            public int getItemCount() {
                // One extra row for the header, so four values give five rows, positions 0 to 4.
                return KEEP_MEDIA_VALUES.length + 1;
            }

            @Override
            public int getItemViewType(int position) {
                // Type 1 is the header at position 0; every later position is an option row of
                // type 0.
                return position == 0 ? 1 : 0;
            }

            @Override
            public boolean isEnabled(RecyclerView.ViewHolder holder) {
                // Only option rows react to taps; the header row is not enabled.
                return holder.getItemViewType() == 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = viewType == 1 ? new HeaderCell(context) : new OptionRowView(context);
                return new RecyclerListView.ListViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                if (position == 0) {
                    ((HeaderCell) holder.itemView).setText(LocaleController.getString("KeepMedia", R.string.KeepMedia));
                } else {
                    // Positions are shifted by one for the header: position 3 reads index 2, value
                    // 2, and is marked when the stored setting is 2.
                    int value = KEEP_MEDIA_VALUES[position - 1];
                    ((OptionRowView) holder.itemView).setText(label(value), AppController.INSTANCE.getKeepMediaSetting() == value);
                }
            }
        });
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Drops taps on the header at position 0 and on anything past the last option, so
                // the array index below is always in range.
                if (position < 1 || position > KEEP_MEDIA_VALUES.length) {
                    return;
                }
                AppController.INSTANCE.keepMedia(KEEP_MEDIA_VALUES[position - 1]);
                // Every row is rebound because the previously marked row must clear as well as the
                // new one getting marked.
                adapter.notifyDataSetChanged();
            }
        });

        return fragmentView;
    }
}
