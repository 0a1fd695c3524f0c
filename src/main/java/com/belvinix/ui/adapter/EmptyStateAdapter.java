/*
 * Shows the shared dialog list from ChatActivityLauncher as ChatCell rows and may append one
 * trailing placeholder row, depending on the DiscoverMode. In BASIC mode an empty list gets a
 * no-dialogs message. In DISCOVER mode, when the only dialog is with a service user, a full-height
 * discover prompt follows it. getItemCount decides whether that row exists and getItemViewType
 * picks its kind from position and list size, so the two must stay in step. Only dialog rows are
 * bound, clickable and recycled.
 */
package com.belvinix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.ChatActivityLauncher;
import com.belvinix.LocaleController;
import com.belvinix.UserObjects;
import com.belvinix.avatar.chat.R;
import com.belvinix.schema.DialogInfo;
import com.belvinix.ui.cell.ChatCell;
import com.belvinix.ui.cell.LoadingCell;
import com.belvinix.ui.cell.NoDialogsView;
import com.belvinix.ui.components.EmptyStateView3;
import com.belvinix.ui.components.RecyclerListView;

import java.util.ArrayList;

public class EmptyStateAdapter extends RecyclerListView.SelectionAdapter {
   private Context context;
   /**
    * Row count from the last getItemCount call that got past the loading check; hasPendingChange
    * compares against it.
    */
   private int cachedCount;
   private DiscoverMode mode;
   private EmptyStateAdapter.DiscoverClickListener listener;

    public ArrayList<DialogInfo> getDialogs() {
        return ChatActivityLauncher.getInstance().dialogs;
    }

   public DialogInfo getDialogAt(int pos) {
      ArrayList<DialogInfo> dialogs = this.getDialogs();
      return pos >= 0 && pos < dialogs.size() ? dialogs.get(pos) : null;
   }

   public EmptyStateAdapter(Context context, DiscoverMode mode) {
      this.context = context;
      this.mode = mode;
   }

   public boolean hasPendingChange() {
      // Compares the count cached by the previous getItemCount() call with a fresh one.
      int previousCount = cachedCount;
      // Calling getItemCount here also refreshes cachedCount. A count of 1, or 2 in DISCOVER mode,
      // always reports a change, since the same count can then mean either a placeholder row or
      // real dialogs. Example: previous 3 and now 3 gives false; previous 1 and now 1 gives true.
      return previousCount != getItemCount() || previousCount == 1 || mode == DiscoverMode.DISCOVER && previousCount == 2;
   }

   @Override
   public int getItemCount() {
      int count = getDialogs().size();
      // Returns before cachedCount is updated, so an empty list that is still loading shows
      // nothing and keeps the previous count cached.
      if (count == 0 && ChatActivityLauncher.getInstance().loadingDialogs) {
         return 0;
      }

      // CHOICE mode matches neither branch, so it shows exactly the dialogs.
      if (count == 0 && mode == DiscoverMode.BASIC) {
         count++;
      } else if (count == 1 && mode == DiscoverMode.DISCOVER) {
         DialogInfo dialog = getDialogs().get(0);
         if (dialog.peerId >= 0L && UserObjects.isServiceUser((int)dialog.peerId)) {
            count++;
         }
      }

      cachedCount = count;
      return cachedCount;
   }

   @Override
   public long getItemId(int position) {
      // Ids follow position, so they are not tied to a particular dialog.
      return position;
   }

   @Override
   public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      int type = holder.getItemViewType();
      if (type == 0) {
         ((ChatCell)holder.itemView).setDialog(getDialogAt(position), position);
      }

   }

   @Override
   public void onViewRecycled(RecyclerView.ViewHolder holder) {
      View itemView = holder.itemView;
      if (itemView instanceof ChatCell) {
         ((ChatCell)itemView).recycle();
      }

   }

   @Override
   public int getItemViewType(int position) {
      int size = getDialogs().size();
      if (position != size) {
         return 0;
      } else {
         // A position equal to the list size is the trailing row: 2 for the discover prompt, 3 for
         // the no-dialogs message, otherwise 1 for a loading cell.
         return size == 1 && mode == DiscoverMode.DISCOVER
                 ? 2
                 : (size == 0 && mode == DiscoverMode.BASIC ? 3 : 1);
      }
   }

   @Override
   public boolean isEnabled(RecyclerView.ViewHolder holder) {
      return holder.getItemViewType() == 0;
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
      View view = null;

      if (viewType == 0) {
         view = new ChatCell(context);
      } else if (viewType == 1) {
         view = new LoadingCell(context);
      } else if (viewType == 2) {
         EmptyStateView3 emptyState = new EmptyStateView3(context);
         emptyState.setImage(R.drawable.ill_discover_rooms);
         emptyState.setText(LocaleController.getString("DiscoverRoomsText", R.string.DiscoverRoomsText));
         emptyState.setButtonText(LocaleController.getString("DiscoverRoomsButton", R.string.DiscoverRoomsButton));
         emptyState.setButtonOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // With no listener set, the button click does nothing.
               if (listener != null) {
                  listener.onDiscoverClicked();
               }
            }
         });
         view = emptyState;
      } else if (viewType == 3) {
         NoDialogsView noDialogView = new NoDialogsView(context);
         noDialogView.setText(LocaleController.getString("NoDialogs", R.string.NoDialogs));
         view = noDialogView;
      }

      if (view != null) {
         if (viewType == 2) {
            // Height is display height minus status bar minus 134 dp. Example: a 1920-pixel
            // display, a 72-pixel status bar and dp(134) of 402 pixels at density 3 give 1446
            // pixels.
            int height = AndroidUtilities.displaySize.y - AndroidUtilities.statusBarHeight - AndroidUtilities.dp(134.0F);
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
         } else {
            view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
         }
      }

      return new RecyclerListView.ListViewHolder(view);
   }

   public interface DiscoverClickListener {
      void onDiscoverClicked();
   }

   public static enum DiscoverMode {
      BASIC,
      DISCOVER,
      CHOICE;
   }

}
