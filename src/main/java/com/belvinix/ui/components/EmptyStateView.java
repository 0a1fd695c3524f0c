/*
 * Adds emptyContent on top of the parent's own views with wrap-content frame params. showEmptyView
 * shows it along with the parent's empty state, and showProgress hides it again.
 */
package com.belvinix.ui.components;

import android.content.Context;
import android.view.View;

/**
 * EmptyStateView2 whose empty state is a view of the caller's instead of the title and subtitle.
 */
public class EmptyStateView extends EmptyStateView2 {

    private final View emptyContent;

    public EmptyStateView(Context context, View emptyContent) {
        super(context);
        this.emptyContent = emptyContent;
        setText("");
        setSubText(null);
        // INVISIBLE keeps the content's space in the layout, and it stays hidden until
        // showEmptyView.
        emptyContent.setVisibility(View.INVISIBLE);
        addView(emptyContent, LayoutHelper.createFrame(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void showProgress() {
        super.showProgress();
        emptyContent.setVisibility(View.INVISIBLE);
    }

    public void showEmptyView() {
        showEmptyState();
        emptyContent.setVisibility(View.VISIBLE);
    }
}
