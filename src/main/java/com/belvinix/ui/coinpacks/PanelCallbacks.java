/*
 * Events that a wardrobe panel reports to StorePanel, which turns them into character changes,
 * bubble visibility, closing and host messages.
 */
package com.belvinix.ui.coinpacks;

import com.belvinix.schema.Clothes;

public interface PanelCallbacks {
    void onCloseRequested();

    void onItemAdded(Clothes clothes);

    void onItemRemoved(Clothes clothes);

    void onItemsCleared();

    void setBubbleVisible(boolean visible);

    void onEmotionChanged(int emotion);

    void onMessageSent(CharSequence text);
}
