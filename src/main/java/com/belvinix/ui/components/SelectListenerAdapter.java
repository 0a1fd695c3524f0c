/*
 * Lets a Kotlin function act as an OnSelectListener by invoking it with the selected view and
 * ignoring its result.
 */
package com.belvinix.ui.components;

import kotlin.jvm.functions.Function1;

public final class SelectListenerAdapter implements SelectableItemView.OnSelectListener {
    final Function1 listener;

    SelectListenerAdapter(Function1 listener) {
        this.listener = listener;
    }

    @Override
    public void onSelect(SelectableItemView selectableItemView) {
        this.listener.invoke(selectableItemView);
    }
}
