package com.belvinix.ui.animation;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the lists: RecyclerView's default one.
 */
public class ListItemAnimator extends DefaultItemAnimator {
}
