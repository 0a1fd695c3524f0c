/*
 * Lets the user pick one of three privacy options for one of two rule sets, selected by
 * privacyType (1 or 2), and sends the choice to the server. loadRules reads the rules from
 * SessionManager at creation and again on each privacyRulesUpdated notification, and turns them
 * into currentOption, where 0 is everybody, 1 is contacts and 2 is nobody. buildRows lays out the
 * list for the type and refreshes PrivacyAdapter, which binds rows from the shared row indexes and
 * the two option fields. Tapping a different option updates those fields and shows the done item,
 * and done calls saveRules, which closes the screen once the server accepts the change.
 */
package com.belvinix.ui.activity;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.NotificationCenter;
import com.belvinix.SessionManager;
import com.belvinix.avatar.chat.R;
import com.belvinix.logging.FileLog;
import com.belvinix.schema.AccountPrivacyRules;
import com.belvinix.schema.AdminRole;
import com.belvinix.schema.ContactsRule;
import com.belvinix.schema.EmptyAck2;
import com.belvinix.schema.EmptyMarker2;
import com.belvinix.schema.EmptyTypeResult;
import com.belvinix.schema.EmptyUpdates;
import com.belvinix.schema.NetworkManager;
import com.belvinix.schema.PrivacyRule;
import com.belvinix.schema.SetPrivacyRequest;
import com.belvinix.schema.StatusNotice;
import com.belvinix.schema.StatusRequest;
import com.belvinix.schema.TlObject;
import com.belvinix.schema.ResultCallback;
import com.belvinix.ui.cell.HeaderCell;
import com.belvinix.ui.cell.OptionRowView;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;

public class PrivacySettingsFragment extends BaseFragment implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Number of list rows, set in buildRows and returned by getItemCount.
     */
    private int rowCount;

    private PrivacyAdapter adapter;
    private View doneButton;

    /**
     * Whether check changes animate; it stays false for the first bind and becomes true after the
     * first tap that changes the option.
     */
    private boolean animateRows;
    /**
     * Option shown as checked: 0 everybody, 1 contacts, 2 nobody.
     */
    private int currentOption;
    /**
     * Option that was checked before the last tap, kept so its row can be unchecked on rebind; -1
     * means none.
     */
    private int selectedOption = -1;

    /**
     * Row positions assigned by buildRows; contactsRow and nobodyRow are -1 when that row is
     * absent for this type, so they match no position.
     */
    private int headerRow;
    private int everybodyRow;
    private int nobodyRow;
    private int contactsRow;
    private int hintRow;

    /**
     * Selects the rule key in saveRules, which sends nothing for values other than 1 or 2, and
     * also decides which rows, labels and title appear.
     */
    private int privacyType;

    public PrivacySettingsFragment(int param) {
        super();
        privacyType = param;
    }

    /**
     * The settings' privacy row: whose updates the user gets (type 2).
     */
    public PrivacySettingsFragment() {
        this(2);
    }

    /**
     * Each rule overwrites newRule, so the last rule in the list decides: StatusRequest gives 1,
     * EmptyMarker2 gives 2 and anything else gives 0. For [StatusRequest, AdminRole] the result is
     * 0, and a null or empty list also gives 0. Because it runs again on notifications, it
     * replaces any option that was tapped but not yet saved.
     */
    private void loadRules() {
        ArrayList<PrivacyRule> privacyRules = SessionManager.getInstance().getList(privacyType);
        if (privacyRules != null && privacyRules.size() != 0) {
            int newRule = -1;
            for (int a = 0; a < privacyRules.size(); a++) {
                PrivacyRule rule = privacyRules.get(a);
                if (rule instanceof StatusRequest) {
                    newRule = 1;
                } else if (rule instanceof EmptyMarker2) {
                    newRule = 2;
                } else {
                    newRule = 0;
                }
            }
            this.currentOption = newRule;
        } else {
            this.currentOption = 0;
        }
        buildRows();
    }

    private void saveRules() {
        SetPrivacyRequest req = new SetPrivacyRequest();
        // The key class follows privacyType; any other type returns before a dialog is shown or a
        // request is sent.
        if (privacyType == 1) {
            req.key = new EmptyUpdates();
        } else if (privacyType == 2) {
            req.key = new EmptyTypeResult();
        } else {
            return;
        }
        if (currentOption == 0) {
            req.rules.add(new AdminRole());
        } else if (currentOption == 1) {
            req.rules.add(new ContactsRule());
        } else if (currentOption == 2) {
            req.rules.add(new EmptyAck2());
        }

        // The dialog is created only when an activity is attached, and the user cannot cancel it,
        // so it stays until the response arrives.
        AlertDialog progressDialog = null;
        if (getParentActivity() != null) {
            progressDialog = new AlertDialog(getParentActivity(), 1);
            progressDialog.setMessage(LocaleController.getString("Loading", R.string.Loading));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        final AlertDialog progressDialogFinal = progressDialog;

        NetworkManager.getInstance().sendRequest(req, new ResultCallback() {
            @Override
            public void onResult(final TlObject response, final StatusNotice error) {
                // Dialog and fragment work from the network callback is posted to the UI thread.
                AndroidUtilities.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failure while dismissing is logged and does not stop the result
                        // handling below.
                        try {
                            if (progressDialogFinal != null) {
                                progressDialogFinal.dismiss();
                            }
                        } catch (Exception e) {
                            FileLog.logException(e);
                        }
                        // On error the dialog closes but the screen stays open with the unsaved
                        // choice; on success the returned rules are stored in SessionManager under
                        // the same type.
                        if (error == null) {
                            finishFragment();
                            AccountPrivacyRules rules = (AccountPrivacyRules) response;
                            SessionManager.getInstance().setParticipants(rules.rules, privacyType);
                        }
                    }
                });
            }
        });
    }

    /**
     * Positions for type 2 are header 0, everybody 1, nobody 2 and hint 3, four rows in all; for
     * type 1 they are header 0, everybody 1 and contacts 2, three rows.
     */
    private void buildRows() {
        rowCount = 0;
        // Reset to -1 so a row index from an earlier build cannot match a position.
        contactsRow = -1;
        nobodyRow = -1;

        // hintRow is not reset; for type 1 it keeps its default 0, the same as headerRow, and
        // getItemViewType tests headerRow first, so position 0 still binds as a header.
        headerRow = rowCount++;
        everybodyRow = rowCount++;

        if (privacyType == 1) {
            contactsRow = rowCount++;
        } else {
            nobodyRow = rowCount++;
            hintRow = rowCount++;
        }

        // adapter is null when loadRules runs from onFragmentCreate, before createView has built
        // it.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // Cleared so a later rebind neither unchecks a stale row nor animates.
        selectedOption = -1;
        animateRows = false;
    }

    private class PrivacyAdapter extends RecyclerListView.Adapter {

        private Context context;

        public PrivacyAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
            return false;
        }

        @Override
        public int getItemCount() {
            return rowCount;
        }

        @Override
        public int getItemViewType(int i) {
            // View type 1 is the header, 2 is the hint text and 0 is an option row.
            if (i == headerRow) {
                return 1;
            } else if (i == hintRow) {
                return 2;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            int type = holder.getItemViewType();
            View view = holder.itemView;

            switch (type) {
                case 0: {
                    final OptionRowView optionRowView = (OptionRowView) view;
                    // Stays 0 for everybodyRow.
                    int option = 0;

                    if (i == everybodyRow) {
                        optionRowView.setText(LocaleController.getString(privacyType == 1 ? "AddMeEverybody" : "Everybody", privacyType == 1 ? R.string.AddMeEverybody : R.string.Everybody), selectedOption == 0);
                    } else if (i == nobodyRow) {
                        option = 2;
                        optionRowView.setText(LocaleController.getString(privacyType == 2 ? "GetUpdatesNobodyInfo" : "Nobody", privacyType == 2 ? R.string.GetUpdatesNobodyInfo : R.string.Nobody), selectedOption == 2);
                    } else if (i == contactsRow) {
                        option = 1;
                        optionRowView.setText(LocaleController.getString(privacyType == 1 ? "AddMeContacts" : "Contacts", privacyType == 1 ? R.string.AddMeContacts : R.string.Contacts), selectedOption == 1);
                    }
                    // Only the rows for the previous and current option change state; the other
                    // rows keep whatever check state they had. After tapping nobody while
                    // everybody was current, selectedOption is 0 and currentOption is 2, so row 1
                    // is unchecked and row 2 is checked.
                    if (selectedOption == option) {
                        optionRowView.setChecked(false, animateRows);
                    } else if (currentOption == option) {
                        optionRowView.setChecked(true, animateRows);
                    }
                    break;
                }
                case 1: {
                    HeaderCell headerCell = (HeaderCell) view;
                    // Fallback heading for any type other than 1 or 2.
                    String text = "Privacy control";
                    if (privacyType == 1) {
                        text = LocaleController.getString("WhoCanAddMe", R.string.WhoCanAddMe);
                    } else if (privacyType == 2) {
                        text = LocaleController.getString("GetUpdatesFrom", R.string.GetUpdatesFrom);
                    }
                    headerCell.setText(text);
                    break;
                }
                case 2: {
                    TextView textView = (TextView) view;
                    textView.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                    textView.setGravity(LocaleController.isRTL ? Gravity.RIGHT : Gravity.LEFT);
                    textView.setPadding(AndroidUtilities.dp(16), AndroidUtilities.dp(8), AndroidUtilities.dp(16), AndroidUtilities.dp(8));
                    // The hint wording follows currentOption, so it changes on the rebind that
                    // follows a tap, before anything is saved.
                    textView.setText(LocaleController.getString(currentOption == 2 ? "GetUpdateFromNobodyHint" : "GetUpdateFromHint", currentOption == 2 ? R.string.GetUpdateFromNobodyHint : R.string.GetUpdateFromHint));
                    break;
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view;
            switch (i) {
                case 1: {
                    view = new HeaderCell(context);
                    break;
                }
                case 2: {
                    view = new TextView(context);
                    // The hint row gets match-parent width and wrap-content height.
                    view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
                    break;
                }
                default: {
                    view = new OptionRowView(context);
                    break;
                }
            }
            return new RecyclerListView.ListViewHolder(view);
        }
    }

    @Override
    public View createView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString(privacyType == 1 ? "Rooms" : "Privacy", privacyType == 1 ? R.string.Rooms : R.string.Privacy));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarListener() {
            @Override
            public void onItemClick(int id) {
                if (id == -1) {
                    finishFragment();
                } else if (id == 1) {
                    if (getParentActivity() == null) {
                        return;
                    }
                    saveRules();
                }
            }
        });

        // Item id 1 is the done action handled in the listener above; it stays hidden until the
        // option changes.
        doneButton = actionBar.createMenu().addItem(1, R.drawable.ic_check, AndroidUtilities.dp(56));
        doneButton.setVisibility(View.GONE);

        adapter = new PrivacyAdapter(context);

        fragmentView = new FrameLayout(context);
        FrameLayout frameLayout = (FrameLayout) fragmentView;

        RecyclerListView listView = new RecyclerListView(context);
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listView.setVerticalScrollBarEnabled(false);
        frameLayout.addView(listView, LayoutHelper.createLinear(-1, -1.0F));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Taps on the header or hint row are ignored.
                if (position == everybodyRow || position == contactsRow || position == nobodyRow) {
                    int newOption;
                    if (position == everybodyRow) {
                        newOption = 0;
                    } else if (position == contactsRow) {
                        newOption = 1;
                    } else {
                        newOption = 2;
                    }

                    // Tapping the option that is already checked changes nothing.
                    if (newOption == currentOption) {
                        return;
                    }

                    animateRows = true;
                    doneButton.setVisibility(View.VISIBLE);
                    // selectedOption keeps the old option so onBindViewHolder can uncheck its row;
                    // buildRows then calls notifyDataSetChanged, which rebinds every row.
                    selectedOption = currentOption;
                    currentOption = newOption;
                    buildRows();
                }
            }
        });

        return fragmentView;
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.privacyRulesUpdated) {
            loadRules();
        }
    }

    @Override
    public boolean onFragmentCreate() {
        super.onFragmentCreate();
        // Runs before the observer is added and before SessionManager.load(); later updates arrive
        // through didReceivedNotification.
        loadRules();
        NotificationCenter.getGlobalInstance().addObserver(this, NotificationCenter.privacyRulesUpdated);
        SessionManager.getInstance().load();
        return true;
    }

    @Override
    public void onFragmentDestroy() {
        super.onFragmentDestroy();
        // Removes the observer registered in onFragmentCreate.
        NotificationCenter.getGlobalInstance().removeObserver(this, NotificationCenter.privacyRulesUpdated);
    }
}
