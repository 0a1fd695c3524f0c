/*
 * Provides a full-screen search overlay: a top bar with a back button, a text field and a clear
 * button, above a list of results. show() animates the overlay in and hide() animates it out.
 * Typed text goes from the TextWatcher to SearchAdapter.onQueryChanged, which debounces it on a
 * Timer and asks the SearchDelegate for results through SearchSource. It applies those results on
 * the UI thread only if their request id is still current. The delegate must be set before show(),
 * which reads its getResultCount() as the slide offset, and the delegate also receives the tapped
 * item through select().
 */
package com.belvinix.ui.components;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.avatar.chat.R;
import com.belvinix.AndroidUtilities;
import com.belvinix.ChatController;
import com.belvinix.LocaleController;
import com.belvinix.UserRepository;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.Room;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.User;
import com.belvinix.ui.cell.UserCell;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SearchOverlayView extends FrameLayout {
    /**
     * Holds the running show or hide animation. Each new one cancels the previous one, so the two
     * never run together.
     */
    private AnimatorSet animator;
    private SearchDelegate delegate;
    /**
     * Vertical offset the overlay slides from on show and back to on hide. It is taken from
     * delegate.getResultCount() each time the overlay is shown.
     */
    private int hiddenTranslationY;
    private SearchAdapter adapter;
    private ImageView clearButton;
    private EditText searchInput;


    /**
     * Callbacks from the host. search can run on the Timer thread for typed queries and on the UI
     * thread for empty ones, so it must not touch views. select receives the tapped row's item.
     */
    public interface SearchDelegate {
        ArrayList<SearchResult> search(String query);

        int getResultCount();

        void select(TlObject tlObject);
    }

    /**
     * One list row: item decides which repository publishResults stores it in and is passed to
     * select, and title goes to the cell.
     */
    public static class SearchResult {
        public TlObject item;
        public CharSequence title;
    }

    private class SearchAdapter extends RecyclerListView.Adapter {
        /**
         * Incremented for every new request. A result set is applied only while its id still
         * equals this value, so a slower, older search can't overwrite newer results.
         */
        private int requestId = 0;
        /**
         * The rows currently bound. publishResults replaces the whole list, while an empty query
         * clears it in place.
         */
        private ArrayList<SearchResult> results = new ArrayList();
        /**
         * Pending debounce timer, or null when no search is queued.
         */
        private Timer searchTimer;
        Context context;

        /**
         * Last query seen, kept so that a repeated identical query is skipped.
         */
        private String query;

        /**
         * Bit flags from the constructor; only bit 1 is read, in onQueryChanged.
         */
        private int mode;

        SearchSource source;

        @Override
        public boolean canReuseHolder(RecyclerView.ViewHolder holder) {
            return true;
        }

        /**
         * Bounds-checked access for click handling: it returns null instead of throwing for a
         * position outside the list.
         */
        public SearchResult getItemAt(int position) {
            if (position < 0 || position >= this.results.size()) {
                return null;
            }
            return this.results.get(position);
        }

        /**
         * Posts to the UI thread because searches can finish on the Timer thread. Users and rooms
         * are stored in their repositories before the list is swapped and the adapter is notified.
         */
        private void publishResults(final ArrayList<SearchResult> results, final int id) {
            AndroidUtilities.runOnUIThread(new Runnable() {
                public void run() {
                    // Results of an outdated request are dropped
                    if (id == SearchAdapter.this.requestId) {
                        for (int i = 0; i < results.size(); i++) {
                            TlObject item = results.get(i).item;
                            if (item instanceof User) {
                                UserRepository.getInstance().putUser((User) item, true);
                            } else if (item instanceof Room) {
                                ChatController.getInstance().putRoom((Room) item, true);
                            }
                        }
                        SearchAdapter.this.results = results;
                        SearchAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Fetches the results for an empty query under a fresh id, whatever the mode bits are, so
         * a queued or running search becomes stale. It runs when the show animation ends.
         */
        public void reloadDefault() {
            publishResults(source.search(""), ++this.requestId);
        }

        /**
         * Debounces text changes: a non-empty query is searched 200 ms later on a Timer thread,
         * and any newer change in between cancels the timer and takes a newer id. Example: typing
         * 'a' and then 'ab' within 200 ms gives ids 1 and 2. The search for 'a' never runs, and if
         * it had already started, its publish would be dropped because requestId is 2.
         */
        public void onQueryChanged(final String query) {
            String query2;
            // Skips work when the text is unchanged; a null query always goes on.
            if (query != null && (query2 = this.query) != null && query.equals(query2)) {
                return;
            }
            this.query = query;
            try {
                // Only one search may be pending, so the previous timer is cancelled first.
                if (this.searchTimer != null) {
                    this.searchTimer.cancel();
                    this.searchTimer = null;
                }
            } catch (Exception e) {
                FileLog.error(e);
            }
            // An empty query is handled at once, with no timer, under a new requestId.
            if (query == null || query.length() == 0) {
                this.requestId++;
                // With mode bit 1 set, an empty query still asks the source for results
                if ((this.mode & 1) != 0) {
                    publishResults(source.search(query), this.requestId);
                    return;
                }
                // Otherwise the list just empties, for example after the clear button or hide()
                // sets the text to null.
                this.results.clear();
                notifyDataSetChanged();
                return;
            }
            // Taking the new id now makes any earlier search that is still running stale.
            final int id = this.requestId + 1;
            this.requestId = id;
            this.searchTimer = new Timer();
            // Although the task is scheduled with a 300 ms period, it cancels itself and the timer
            // on its first run, so it fires only once.
            this.searchTimer.schedule(new TimerTask() {
                public void run() {
                    try {
                        cancel();
                        SearchAdapter.this.searchTimer.cancel();
                        SearchAdapter.this.searchTimer = null;
                    } catch (Exception e) {
                        FileLog.error(e);
                    }
                    // source.search runs on the Timer thread; only the publish moves to the UI
                    // thread.
                    publishResults(source.search(query), id);
                }
            }, 200, 300);
        }

        public SearchAdapter(Context context, int mode, SearchSource source) {
            this.context = context;
            this.mode = mode;
            this.source = source;
        }

        @Override
        public int getItemCount() {
            return this.results.size();
        }

        @Override
        public long getItemId(int i) {
            // Ids are positions, so an id does not follow its item when the list changes.
            return (long) i;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // The cast holds because onCreateViewHolder builds only UserCell rows.
            UserCell cell = (UserCell) holder.itemView;
            SearchResult result = this.results.get(i);
            cell.setData(result.item, result.title, null);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserCell cell = new UserCell(this.context);
            cell.setBackgroundColor(ThemeManager.getThemeColor("windowBackground"));
            // Each row spans the list width and wraps its content height.
            cell.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerListView.ListViewHolder(cell);
        }
    }

    /**
     * Lets the adapter reach the outer delegate at call time, so setDelegate may run after
     * construction but must come before the first search.
     */
    private interface SearchSource {
        ArrayList<SearchResult> search(String str);
    }

    public SearchOverlayView(Context context) {
        // Mode 0 leaves the list empty for an empty query.
        this(context, 0);
    }

    public SearchOverlayView(Context context, int mode) {
        super(context);
        Context context2 = context;
        setBackgroundColor(ThemeManager.getThemeColor("searchBackground"));
        // Starts invisible, so isShowing() is false until show() runs.
        setVisibility(4);
        FrameLayout topContainer = new FrameLayout(context2);
        topContainer.setBackgroundColor(ThemeManager.getThemeColor("searchActionBarBackground"));
        // 56 dp top bar; the list and the shadow below it are offset by the same 56 dp.
        addView(topContainer, LayoutHelper.createFrameGravity(-1, 56, 8388659));
        ImageView backButton = new ImageView(context2);
        backButton.setScaleType(ImageView.ScaleType.CENTER);
        backButton.setImageResource(R.drawable.ic_arrow_back);
        // In right-to-left layouts the back arrow is flipped and moved to the other edge, and the
        // clear button takes the opposite side.
        backButton.setRotation(LocaleController.isRTL ? 180.0f : 0.0f);
        backButton.setBackground(AndroidUtilities.createBarSelectorDrawable(-2697514, true));
        backButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.SRC_IN));
        backButton.setPadding(AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f));
        topContainer.addView(backButton, LayoutHelper.createFrameMargins(40, 40, (LocaleController.isRTL ? 5 : 3) | 16, LocaleController.isRTL ? 0.0f : 8.0f, 0.0f, LocaleController.isRTL ? 8.0f : 0.0f, 0.0f));
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hide();
            }
        });
        clearButton = new ImageView(context2);
        clearButton.setScaleType(ImageView.ScaleType.CENTER);
        clearButton.setImageResource(R.drawable.ic_close);
        clearButton.setBackground(AndroidUtilities.createBarSelectorDrawable(-2697514, true));
        clearButton.setColorFilter(new PorterDuffColorFilter(ThemeManager.getThemeColor("windowBackgroundIcon"), PorterDuff.Mode.SRC_IN));
        clearButton.setPadding(AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f), AndroidUtilities.dp(8.0f));
        topContainer.addView(clearButton, LayoutHelper.createFrameMargins(40, 40, (LocaleController.isRTL ? 3 : 5) | 16, LocaleController.isRTL ? 8.0f : 0.0f, 0.0f, LocaleController.isRTL ? 0.0f : 8.0f, 0.0f));
        clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting null text fires the TextWatcher, which disables the clear button and
                // runs the empty-query path.
                searchInput.setText(null);
            }
        });
        this.searchInput = new EditText(context2);
        AndroidUtilities.setCursorDrawable(this.searchInput, R.drawable.field_carret_default);
        this.searchInput.setMaxLines(1);
        this.searchInput.setSingleLine(true);
        this.searchInput.setHint(LocaleController.getString("Search", R.string.Search));
        this.searchInput.setHintTextColor(ThemeManager.getThemeColor("windowBackgroundHintText"));
        this.searchInput.setTextColor(ThemeManager.getThemeColor("searchInputText"));
        this.searchInput.setBackground(null);
        this.searchInput.setTextSize(1, 18.0f);
        this.searchInput.setGravity(LocaleController.isRTL ? 5 : 3);
        this.searchInput.setInputType(this.searchInput.getInputType() | 0x80000);
        // Hides the keyboard when the search key is released or enter is pressed. It returns false
        // so the default handling still happens.
        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (keyEvent == null) {
                    return false;
                }
                if ((keyEvent.getAction() == 1 && keyEvent.getKeyCode() == 84) || (keyEvent.getAction() == 0 && keyEvent.getKeyCode() == 66)) {
                    AndroidUtilities.hideKeyboard(searchInput);
                }
                return false;
            }
        });
        this.searchInput.setImeOptions(33554435);
        this.searchInput.setTextIsSelectable(false);
        View view = this.searchInput;
        int i = LocaleController.isRTL ? 3 : 5;
        // The 72 dp side margins leave room for the 40 dp buttons and their 8 dp inset.
        topContainer.addView(view, LayoutHelper.createFrameMargins(-1, -2, i | 16, 72.0f, 0.0f, 72.0f, 0.0f));
        this.searchInput.addTextChangedListener(new TextWatcher() {
            // Fires on every edit, including setText(null) from code. The adapter null check
            // covers any edit made before the adapter is assigned.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
                String text = searchInput.getText().toString();
                if (adapter != null) {
                    adapter.onQueryChanged(text);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
        final RecyclerListView mentionsListView = new RecyclerListView(context2);
        mentionsListView.setPadding(0, AndroidUtilities.dp(8.0f), 0, 0);
        mentionsListView.setClipToPadding(false);
        mentionsListView.setVerticalScrollBarEnabled(true);
        mentionsListView.setItemAnimator(null);
        mentionsListView.setInstantClick(true);
        mentionsListView.setLayoutAnimation(null);
        mentionsListView.setLayoutManager(new LinearLayoutManager(context2, 1, false));
        mentionsListView.setVerticalScrollbarPosition(!LocaleController.isRTL ? 2 : 1);
        addView(mentionsListView, LayoutHelper.createFrameMargins(-1, -1, 8388659, 0.0f, 56.0f, 0.0f, 0.0f));
        this.adapter = new SearchAdapter(context2, mode, new SearchSource() {
            @Override
            public ArrayList<SearchResult> search(String query) {
                return SearchOverlayView.this.delegate.search(query);
            }
        });
        mentionsListView.setAdapter(this.adapter);
        // A tap hands the item to the delegate and closes the overlay; a position with no row is
        // ignored.
        mentionsListView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                SearchResult result = adapter.getItemAt(position);
                if (result == null) {
                    return;
                }
                delegate.select(result.item);
                hide();
            }
        });
        View shadow = new View(context2);
        shadow.setBackgroundResource(2131099897);
        addView(shadow, LayoutHelper.createFrameMargins(-1, 5, 8388659, 0.0f, 56.0f, 0.0f, 0.0f));
        // Sets the initial disabled look, since the field starts empty.
        updateClearButton();
    }

    /**
     * The button is enabled only when the trimmed text is non-empty. Two spaces leave it disabled
     * at 0.3 alpha, yet the adapter still searches for the untrimmed spaces.
     */
    private void updateClearButton() {
        if (AndroidUtilities.getTrimmedString(this.searchInput.getText()).length() > 0) {
            this.clearButton.setEnabled(true);
            this.clearButton.setAlpha(1.0f);
            return;
        }
        this.clearButton.setEnabled(false);
        this.clearButton.setAlpha(0.3f);
    }

    /**
     * Does nothing when the overlay is already invisible. It fades out and slides to
     * hiddenTranslationY over 200 ms after a 100 ms delay. The view becomes invisible only at the
     * end, so isShowing() stays true during the animation, and a second hide() restarts it.
     */
    public void hide() {
        if (isShowing()) {
            AndroidUtilities.hideKeyboard(this.searchInput);
            if (this.animator != null) {
                this.animator.cancel();
                this.animator = null;
            }
            // Uses a hardware layer while animating and resets it to none when the animation ends.
            setLayerType(2, null);
            this.animator = new AnimatorSet();
            this.animator.playTogether(new Animator[]{ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0f}), ObjectAnimator.ofFloat(this, "translationY", new float[]{(float) this.hiddenTranslationY})});
            this.animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    setLayerType(0, null);
                    setVisibility(4);
                    // Clearing the text triggers the empty-query path, so the next show starts
                    // with a blank field.
                    searchInput.setText(null);
                }
            });
            this.animator.setDuration(200);
            this.animator.setStartDelay(100);
            this.animator.start();
        }
    }

    /**
     * Visibility 0 is the visible state; in this class the overlay otherwise only becomes
     * invisible, never gone.
     */
    public boolean isShowing() {
        return getVisibility() == 0;
    }

    /**
     * Becomes visible at once, starting transparent at the delegate's getResultCount() offset,
     * then fades in and slides to 0 over 200 ms. The default results load and focus is requested
     * only after the animation ends.
     */
    public void show() {
        if (!isShowing()) {
            setVisibility(0);
            this.hiddenTranslationY = this.delegate.getResultCount();
            setTranslationY((float) this.hiddenTranslationY);
            setAlpha(0.0f);
            setLayerType(2, null);
            if (this.animator != null) {
                this.animator.cancel();
                this.animator = null;
            }
            this.animator = new AnimatorSet();
            this.animator.playTogether(new Animator[]{ObjectAnimator.ofFloat(this, "alpha", new float[]{0.0f, 1.0f}), ObjectAnimator.ofFloat(this, "translationY", new float[]{0.0f})});
            this.animator.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    SearchOverlayView.this.setLayerType(0, null);
                    if (SearchOverlayView.this.adapter != null) {
                        SearchOverlayView.this.adapter.reloadDefault();
                    }
                    // The keyboard opens only if the field actually took focus.
                    if (SearchOverlayView.this.searchInput.requestFocus()) {
                        AndroidUtilities.showKeyboard(SearchOverlayView.this.searchInput);
                    }
                }
            });
            this.animator.setDuration(200);
            this.animator.start();
        }
    }

    public void setDelegate(SearchDelegate d) {
        this.delegate = d;
    }
}
