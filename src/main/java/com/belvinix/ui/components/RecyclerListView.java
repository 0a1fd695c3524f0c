/*
 * Extends RecyclerView with its own touch handling. An item touch listener marks the enabled row
 * under ACTION_DOWN as pressed and feeds every event to a GestureDetector, whose tap and
 * long-press callbacks report that row to the listeners. A scroll drag cancels the press. An
 * adapter data observer keeps the empty view in step with the item count, and dispatchDraw paints
 * section headers over the rows when the adapter is sectioned.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.LocaleController;

/**
 * RecyclerView with item clicks and long clicks, an empty view shown while the adapter has no
 * items, and, for a BaseListAdapter with sections type 1, the section headers drawn beside the
 * first row of each section (the topmost one pinned).
 */
public class RecyclerListView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Click listener that also gets the touch point inside the row.
     */
    public interface OnItemClickListenerExtended {
        void onItemClick(View view, int position, float x, float y);
    }

    public interface ItemLongClickListener {
        /**
         * Returning true marks the long press as handled: the list then plays haptic feedback and
         * releases the pressed row.
         */
        boolean onItemLongClick(View view, int position);
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public ListViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Adapter whose rows may refuse clicks through isEnabled.
     */
    public static abstract class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Checked on ACTION_DOWN. A row that returns false is never marked pressed, so it gets
         * neither a click nor a long click.
         */
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        public boolean canReuseHolder(RecyclerView.ViewHolder holder) {
            return true;
        }

        public boolean canSwipe(RecyclerView.ViewHolder holder) {
            return false;
        }

        /**
         * Delegates to isViewRecyclable, so a subclass that overrides only that method changes
         * both answers.
         */
        public boolean isItemRecyclable(RecyclerView.ViewHolder holder) {
            return isViewRecyclable(holder);
        }

        public boolean isViewRecyclable(RecyclerView.ViewHolder holder) {
            return true;
        }
    }

    public static abstract class SelectionAdapter extends Adapter {
    }

    /**
     * Sectioned adapter. Rows are numbered across sections; the header of a section is not a row
     * but is drawn by the list. Subclasses implement either isEnabled / getItemType /
     * onBindItemView or isSectionItemEnabled / getSectionItemViewType / onBindSectionViewHolder:
     * the first names call the second.
     */
    public static abstract class BaseListAdapter extends Adapter {

        public abstract int getSectionCount();

        public abstract int getCountForSection(int section);

        /**
         * Receives the header view returned last time, whatever its section, to rebind it. It must
         * return a non-null view, because dispatchDraw measures and lays out the result at once.
         */
        public abstract View getSectionHeaderView(int section, View view);

        public boolean isEnabled(int section, int row) {
            return isSectionItemEnabled(section, row);
        }

        public boolean isSectionItemEnabled(int section, int row) {
            return true;
        }

        public int getItemType(int section, int row) {
            return getSectionItemViewType(section, row);
        }

        public int getSectionItemViewType(int section, int row) {
            return 0;
        }

        public void onBindItemView(int section, int row, RecyclerView.ViewHolder holder) {
            onBindSectionViewHolder(section, row, holder);
        }

        public void onBindSectionViewHolder(int section, int row, RecyclerView.ViewHolder holder) {
        }

        public Object getChildItem(int section, int row) {
            return getSectionItem(section, row);
        }

        public Object getSectionItem(int section, int row) {
            return null;
        }

        /**
         * -1 for a position outside every section.
         */
        public int getSectionForPosition(int position) {
            // Walks the sections, adding up their sizes. With sizes 3, 0, 2, position 3 passes
            // section 0 (positions 0..2). It then skips the empty section 1, where start stays 3,
            // and lands in section 2. A negative position such as NO_POSITION returns -1 at once.
            if (position < 0) {
                return -1;
            }
            int start = 0;
            int count = getSectionCount();
            for (int section = 0; section < count; section++) {
                int size = getCountForSection(section);
                if (position < start + size) {
                    return section;
                }
                start += size;
            }
            return -1;
        }

        /**
         * -1 for a position outside every section.
         */
        public int getPositionInSection(int position) {
            // Same walk as getSectionForPosition, but it returns the offset from the section's
            // start: in that example, position 3 is row 0 of section 2. Each bind or type lookup
            // runs both walks, so the cost grows with the section count.
            if (position < 0) {
                return -1;
            }
            int start = 0;
            int count = getSectionCount();
            for (int section = 0; section < count; section++) {
                int size = getCountForSection(section);
                if (position < start + size) {
                    return position - start;
                }
                start += size;
            }
            return -1;
        }

        @Override
        public int getItemCount() {
            // Headers take no positions, so the total is just the sum of the section sizes.
            int total = 0;
            int count = getSectionCount();
            for (int section = 0; section < count; section++) {
                total += getCountForSection(section);
            }
            return total;
        }

        @Override
        public int getItemViewType(int position) {
            return getItemType(getSectionForPosition(position), getPositionInSection(position));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            onBindItemView(getSectionForPosition(position), getPositionInSection(position), holder);
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            // getAdapterPosition is NO_POSITION for a holder that is being removed or not yet laid
            // out. The -1 checks treat such a row as disabled instead of passing -1 on to
            // isEnabled(section, row).
            int position = holder.getAdapterPosition();
            int section = getSectionForPosition(position);
            int row = getPositionInSection(position);
            return section >= 0 && row >= 0 && isEnabled(section, row);
        }
    }

    /**
     * Only one of the two click listeners is set at a time, because each setter clears the other.
     */
    private OnItemClickListener onItemClickListener;
    private OnItemClickListenerExtended onItemClickListenerExtended;
    private ItemLongClickListener onItemLongClickListener;
    private View emptyView;
    private boolean instantClick;
    private int sectionsType;
    /**
     * The row marked pressed on ACTION_DOWN. It is cleared on up, on cancel, when a drag starts
     * and after a handled long press. The gesture callbacks read it instead of hit-testing again.
     */
    private View pressedChild;
    /**
     * One header view is reused for every section drawn, and getSectionHeaderView rebinds it each
     * time.
     */
    private View sectionHeader;
    private final GestureDetector gestureDetector;

    /**
     * Registered only on the adapter that setAdapter installs. Only full changes, inserts and
     * removals re-check emptiness; item changes and moves leave the count as it was.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerListView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // A tap that began on blank space or on a disabled row has no pressed child and is
                // ignored.
                final View child = pressedChild;
                if (child == null) {
                    return false;
                }
                // The position and touch point are captured now, so a posted click reports the row
                // as it was at tap time.
                final int position = getChildAdapterPosition(child);
                if (position == NO_POSITION) {
                    return false;
                }
                final float x = e.getX() - child.getLeft();
                final float y = e.getY() - child.getTop();
                Runnable click = new Runnable() {
                    @Override
                    public void run() {
                        child.playSoundEffect(android.view.SoundEffectConstants.CLICK);
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(child, position);
                        } else if (onItemClickListenerExtended != null) {
                            onItemClickListenerExtended.onItemClick(child, position, x, y);
                        }
                    }
                };
                if (instantClick) {
                    click.run();
                } else {
                    // Posted, the listener runs after the current event is fully handled,
                    // including the clearPressed on ACTION_UP. With instant click it runs while
                    // the row still shows pressed.
                    post(click);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = pressedChild;
                if (child == null || onItemLongClickListener == null) {
                    return;
                }
                int position = getChildAdapterPosition(child);
                if (position != NO_POSITION && onItemLongClickListener.onItemLongClick(child, position)) {
                    child.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    // The row is released so it stops showing pressed, and the later ACTION_UP
                    // finds no pressed child.
                    clearPressed();
                }
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
                int action = event.getActionMasked();
                if (action == MotionEvent.ACTION_DOWN) {
                    // Any press left from an earlier gesture is released before the new row is
                    // chosen.
                    clearPressed();
                    View child = findChildViewUnder(event.getX(), event.getY());
                    if (child != null && isChildEnabled(child)) {
                        pressedChild = child;
                        child.setPressed(true);
                    }
                }
                // The detector sees every event, even those over disabled rows, but its callbacks
                // act only on pressedChild.
                gestureDetector.onTouchEvent(event);
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    clearPressed();
                }
                // Never intercepts, so the children and the RecyclerView's own scrolling still
                // receive every event.
                return false;
            }
        });
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_DRAGGING) {
                    // Once a drag starts, a synthetic cancel resets the detector so the gesture
                    // yields no tap or long press, and the pressed row is released.
                    MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    gestureDetector.onTouchEvent(cancel);
                    cancel.recycle();
                    clearPressed();
                }
            }
        });
    }

    private boolean isChildEnabled(View child) {
        // Rows of a plain RecyclerView.Adapter always count as enabled; only this class's Adapter
        // can refuse a row.
        RecyclerView.Adapter adapter = getAdapter();
        ViewHolder holder = getChildViewHolder(child);
        if (adapter instanceof Adapter && holder != null) {
            return ((Adapter) adapter).isEnabled(holder);
        }
        return true;
    }

    private void clearPressed() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
        }
    }

    /**
     * The row under the finger while it is down, or null.
     */
    public View getPressedChildView() {
        return pressedChild;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        onItemClickListenerExtended = null;
    }

    public void setOnItemClickListener(OnItemClickListenerExtended listener) {
        onItemClickListenerExtended = listener;
        onItemClickListener = null;
    }

    public void setOnItemLongClickListener(ItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    /**
     * With instant click the listener runs during the touch; otherwise it is posted.
     */
    public void setInstantClick(boolean value) {
        instantClick = value;
    }

    /**
     * Type 1 draws the headers of a BaseListAdapter beside the first row of each section.
     */
    public void setSectionsType(int type) {
        sectionsType = type;
        invalidate();
    }

    /**
     * Shown instead of the list while the adapter has no items; null stops that.
     */
    public void setEmptyView(View view) {
        // Setting the same view again does nothing. Clearing it makes the list visible first,
        // because checkIfEmpty returns early without an empty view and would otherwise leave the
        // list INVISIBLE.
        if (emptyView == view) {
            return;
        }
        emptyView = view;
        if (view == null) {
            setVisibility(VISIBLE);
        }
        checkIfEmpty();
    }

    private void checkIfEmpty() {
        // Without an adapter nothing is changed, so the last visibility stays.
        if (emptyView == null || getAdapter() == null) {
            return;
        }
        boolean empty = getAdapter().getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        // INVISIBLE rather than GONE keeps the list's size in the layout while it is empty.
        setVisibility(empty ? INVISIBLE : VISIBLE);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // The observer moves from the old adapter to the new one, so only the current adapter's
        // changes update the empty view.
        RecyclerView.Adapter old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Headers are drawn after the children so they sit on top of the rows.
        super.dispatchDraw(canvas);
        if (sectionsType != 1 || !(getAdapter() instanceof BaseListAdapter) || getChildCount() == 0) {
            return;
        }
        BaseListAdapter adapter = (BaseListAdapter) getAdapter();
        int lastSection = -1;
        for (int a = 0; a < getChildCount(); a++) {
            View child = getChildAt(a);
            int position = getChildAdapterPosition(child);
            int section = adapter.getSectionForPosition(position);
            if (section < 0 || section == lastSection) {
                continue;
            }
            // The first section met among the children gets the pinned header, whatever row of it
            // is showing. Later sections get a header only at their row 0, so a section first met
            // at its row 2 gets none.
            boolean first = lastSection == -1;
            lastSection = section;
            if (!first && adapter.getPositionInSection(position) != 0) {
                continue;
            }
            // Passes back the header drawn last time, so one view serves every section.
            sectionHeader = adapter.getSectionHeaderView(section, sectionHeader);
            if (sectionHeader.getLayoutParams() == null) {
                sectionHeader.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            }
            // Measured and laid out again for each header, since every section may bind different
            // content.
            sectionHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
            int headerHeight = sectionHeader.getMeasuredHeight();
            sectionHeader.layout(0, 0, sectionHeader.getMeasuredWidth(), headerHeight);
            int top = child.getTop();
            if (first) {
                // The topmost header stays at the top until the last row of its section pushes it.
                top = Math.max(top, 0);
                int lastRowBottom = lastRowBottom(adapter, a, section);
                if (lastRowBottom >= 0) {
                    // For example, with header height 40, first row top -30 and the section's last
                    // visible row ending at 25, top becomes max(-30, 0) = 0. It then becomes
                    // min(0, 25 - 40) = -15, so the header slides up as the next section comes in.
                    top = Math.min(top, lastRowBottom - headerHeight);
                }
            }
            // In right-to-left layouts the header lines up with the right edge.
            int left = LocaleController.isRTL ? getWidth() - sectionHeader.getMeasuredWidth() : 0;
            canvas.save();
            canvas.translate(left, top);
            sectionHeader.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * Bottom of the last visible row of section starting from child index, or -1 when the
     * section runs past the visible rows.
     */
    private int lastRowBottom(BaseListAdapter adapter, int from, int section) {
        int bottom = -1;
        for (int a = from; a < getChildCount(); a++) {
            View child = getChildAt(a);
            int childSection = adapter.getSectionForPosition(getChildAdapterPosition(child));
            if (childSection != section) {
                // The first child of another section ends the scan. The bottom of the previous
                // child, the section's last visible row, is what pushes the pinned header.
                return bottom;
            }
            bottom = child.getBottom();
        }
        return -1;
    }
}
