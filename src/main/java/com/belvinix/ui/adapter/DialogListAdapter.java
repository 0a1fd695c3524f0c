/*
 * Feeds a sectioned contact list to RecyclerListView. On every call it reads the section keys and
 * the per-key contact lists from the ContactsController singleton and keeps no copy, so the list
 * shows whatever those shared structures hold at that moment. Every section except the last gets
 * one extra trailing row of view type 1, drawn as a DialogItemView and disabled. All other rows
 * are contacts of type 0, bound to UserCell2 with the user looked up in UserRepository by contact
 * id. Section headers show the section key as a letter.
 */
package com.belvinix.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.ContactsController;
import com.belvinix.UserRepository;
import com.belvinix.schema.ContactEntry;
import com.belvinix.ui.cell.DialogItemView;
import com.belvinix.ui.cell.LetterHeaderCell;
import com.belvinix.ui.cell.UserCell2;
import com.belvinix.ui.components.RecyclerListView;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogListAdapter extends RecyclerListView.BaseListAdapter {
   /**
    * Held only to construct cells and header views.
    */
   private Context context;

   public DialogListAdapter(Context context) {
      this.context = context;
   }

   @Override
   public int getSectionCount() {
      ArrayList<String> sortedUsersSectionsArray = ContactsController.getInstance().sortedUsersSectionsArray;
      return sortedUsersSectionsArray.size();
   }

   @Override
   public int getCountForSection(int section) {
      HashMap<String, ArrayList<ContactEntry>> usersSectionsDict = ContactsController.getInstance().usersSectionsDict;
      ArrayList<String> sortedUsersSectionsArray = ContactsController.getInstance().sortedUsersSectionsArray;
      // An out-of-range section reports zero rows; the other section methods below assume the
      // section is in range and its key is present in the map. Example: keys A and B with 3 and 2
      // contacts give A four rows (contacts 0 to 2 plus the extra row 3) and B two rows, because
      // the last section gets no extra row.
      if (section < sortedUsersSectionsArray.size()) {
         ArrayList<ContactEntry> arr = usersSectionsDict.get(sortedUsersSectionsArray.get(section));
         int count = arr.size();
         return section != sortedUsersSectionsArray.size() - 1 ? count + 1 : count;
      } else {
         return 0;
      }
   }

   @Override
   public int getSectionItemViewType(int section, int row) {
      HashMap<String, ArrayList<ContactEntry>> usersSectionsDict = ContactsController.getInstance().usersSectionsDict;
      ArrayList<String> sortedUsersSectionsArray = ContactsController.getInstance().sortedUsersSectionsArray;
      ArrayList<ContactEntry> arr = usersSectionsDict.get(sortedUsersSectionsArray.get(section));
      // Any row at or past the contact count is the trailing extra row.
      return row < arr.size() ? 0 : 1;
   }

   @Override
   public boolean isSectionItemEnabled(int section, int row) {
      HashMap<String, ArrayList<ContactEntry>> usersSectionsDict = ContactsController.getInstance().usersSectionsDict;
      ArrayList<String> sortedUsersSectionsArray = ContactsController.getInstance().sortedUsersSectionsArray;
      ArrayList<ContactEntry> arr = usersSectionsDict.get(sortedUsersSectionsArray.get(section));
      return row < arr.size();
   }

   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view;
      // Only type 0 holders are bound below, so type 1 cells show whatever a fresh DialogItemView
      // draws.
      if (viewType == 0) {
         view = new UserCell2(this.context, 58, 1);
      } else {
         view = new DialogItemView(this.context);
      }

      return new RecyclerListView.ListViewHolder(view);
   }

   @Override
   public void onBindSectionViewHolder(int section, int row, RecyclerView.ViewHolder holder) {
      int type = holder.getItemViewType();
      if (type == 0) {
         UserCell2 cell2 = (UserCell2) holder.itemView;
         HashMap<String, ArrayList<ContactEntry>> usersSectionsDict = ContactsController.getInstance().usersSectionsDict;
         ArrayList<String> sortedUsersSectionsArray = ContactsController.getInstance().sortedUsersSectionsArray;
         ArrayList<ContactEntry> arr = usersSectionsDict.get(sortedUsersSectionsArray.get(section));
         ContactEntry contact = arr.get(row);
         cell2.setData(UserRepository.getInstance().getUser(contact.userId), null);
      }

   }

   /**
    * Returns the user for a contact row, or null for an out-of-range section or the trailing extra
    * row.
    */
   public Object getSectionItem(int section, int row) {
      HashMap usersSectionsDict = ContactsController.getInstance().usersSectionsDict;
      ArrayList sortedUsersSectionsArray = ContactsController.getInstance().sortedUsersSectionsArray;
      if (section < sortedUsersSectionsArray.size()) {
         ArrayList arr = (ArrayList) usersSectionsDict.get(sortedUsersSectionsArray.get(section));
         if (row < arr.size()) {
            ContactEntry contact = (ContactEntry) arr.get(row);
            return UserRepository.getInstance().getUser(contact.userId);
         }
      }

      return null;
   }

   @Override
   public View getSectionHeaderView(int section, View view) {
      ArrayList sortedUsersSectionsArray = ContactsController.getInstance().sortedUsersSectionsArray;
      // A recycled header is reused as is, so it must be a LetterHeaderCell or the cast below
      // fails.
      if (view == null) {
         view = new LetterHeaderCell(this.context);
      }

      LetterHeaderCell headerCell = (LetterHeaderCell) view;
      String section1 = section < sortedUsersSectionsArray.size() ? (String) sortedUsersSectionsArray.get(section) : "";
      headerCell.setLetter(section1);
      return view;
   }
}
