/*
 * Click handler that toggles a SelectableItemView's selection and then notifies its select
 * listener, if one is set.
 */
package com.belvinix.ui.components;

import android.view.View;

final class SelectClickListener implements View.OnClickListener {
    final SelectableItemView owner;

    SelectClickListener(SelectableItemView selectableItemView) {
        this.owner = selectableItemView;
    }

    @Override
    public final void onClick(View view) {
        // Toggling first means the listener already sees the new selected state when it runs.
        this.owner.setSelected(!this.owner.isSelected());
        SelectableItemView.OnSelectListener listener = SelectableItemView.getOnSelectListener(this.owner);
        if (listener != null) {
            listener.onSelect(this.owner);
        }
    }
}
