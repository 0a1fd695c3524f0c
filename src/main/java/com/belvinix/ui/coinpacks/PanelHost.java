/*
 * Contract for the wardrobe panel that StorePanel embeds: it is bound, given a user, callbacks and
 * a container, then shown, hidden and destroyed.
 */
package com.belvinix.ui.coinpacks;

import android.view.ViewGroup;

import com.belvinix.schema.User;

public interface PanelHost {
    void showPanel();

    void hidePanel();

    void addContent(ViewGroup parent, ViewGroup.LayoutParams params);

    void setUser(User user);

    void setCallbacks(PanelCallbacks callbacks);

    void bindStorePanel(StorePanel storePanel);

    void onDestroy();
}
