/*
 * Settings home screen: a stack of fixed rows (language, notifications, data, privacy, coins), a
 * dark-theme toggle in the action bar, and a version line at the bottom. Row clicks pass the row
 * index to onSettingSelected, which opens a sub-screen, a lazily built language dialog, or the
 * coins settings through SettingsActivityHelper. The language list lives in accounts, sorted by
 * sortAccounts at registration and again on each UPDATE_INTERFACES, and AccountAdapter reads that
 * shared list. Picking a language applies it and then rebuilds the whole layout on the UI thread
 * so the direction and strings update.
 */
package com.belvinix.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belvinix.AndroidUtilities;
import com.belvinix.LocaleController;
import com.belvinix.LocaleController.LocaleInfo;
import com.belvinix.NotificationCenter;
import com.belvinix.NotificationCenter.NotificationCenterDelegate;
import com.belvinix.Utilities;
import com.belvinix.avatar.chat.R;
import com.belvinix.BuildFlags;
import com.belvinix.Session;
import com.belvinix.logging.FileLog;
import com.belvinix.ui.components.AlertDialog;
import com.belvinix.ui.components.AlertDialog.AlertDialogBuilder;
import com.belvinix.ui.components.EmptyStateView2;
import com.belvinix.ui.components.LayoutHelper;
import com.belvinix.ui.components.RecyclerListView;
import com.belvinix.ui.frame.ActionBar;
import com.belvinix.ui.frame.BaseFragment;
import com.belvinix.ui.cell.OptionRowView;
import com.belvinix.ui.cell.TitleIconRow;
import com.belvinix.ui.theme.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SettingsFragment extends BaseFragment implements NotificationCenterDelegate {
    /**
     * Created in registerListeners and used only for the coins row.
     */
    private SettingsActivityHelper presenter;
    private ArrayList<LocaleInfo> accounts;
    private AlertDialog languageDialog;
    private AccountAdapter accountAdapter;
    private ThemeToggleDrawable themeIcon;

    /**
     * Copies the locale list with the current locale pinned first and the rest ordered by name.
     * For example, with current "Italiano" and others "English" and "Deutsch", the result is
     * Italiano, Deutsch, English.
     */
    private void sortAccounts() {
        accounts = new ArrayList<>(LocaleController.getInstance().locales);
        final LocaleInfo current = LocaleController.getInstance().getCurrentLocaleInfo();
        Collections.sort(accounts, new Comparator<LocaleInfo>() {
            @Override
            public int compare(LocaleInfo lhs, LocaleInfo rhs) {
                if (lhs == current) {
                    return -1;
                } else if (rhs == current) {
                    return 1;
                }
                return lhs.name.compareTo(rhs.name);
            }
        });
    }

    /**
     * id is the row index set in onCreateView; indices 0–3 have their own cases and any other
     * index, the coins row, calls releaseHelper.
     */
    private void onSettingSelected(int id) {
        Activity activity = getParentActivity();

        switch (id) {
            case 0: {
                // The dialog is built once and reused until a language is picked, which clears it
                // so the next open builds it again.
                if (languageDialog == null) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(activity);
                    builder.setTitle(LocaleController.getString("SelectLanguage", R.string.SelectLanguage));
                    builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);

                    FrameLayout frame = new FrameLayout(activity);
                    accountAdapter = new AccountAdapter(activity);

                    EmptyStateView2 emptyView = new EmptyStateView2(activity);
                    emptyView.setText(LocaleController.getString("NoResult", R.string.NoResult));
                    emptyView.showEmptyState();
                    emptyView.setShowAtCenter(true);
                    frame.addView(emptyView, LayoutHelper.createFrame(-1, -1f));

                    RecyclerListView listView = new RecyclerListView(activity);
                    listView.setEmptyView(emptyView);
                    listView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    listView.setVerticalScrollBarEnabled(false);
                    listView.setAdapter(accountAdapter);

                    frame.addView(listView, LayoutHelper.createFrame(-1, -1f));
                    listView.setOnItemClickListener(new RecyclerListView.OnItemClickListener() {
                        // Reads the new direction and rebuilds the parent layout so every fragment
                        // redraws in the new language.
                        private void updateLocale() {
                            isRtl = LocaleController.isRTL;
                            parentLayout.rebuild(true, true);
                        }

                        private void postUpdate() {
                            // The work goes through the stage queue first and then back to the UI
                            // thread, so the rebuild runs after work already queued there.
                            AndroidUtilities.runOnUIThread(() -> updateLocale());
                        }

                        @Override
                        public void onItemClick(View view, int position) {
                            LocaleInfo info =null;
                            // Positions outside accounts give no locale; the dialog is still
                            // dismissed.
                            if (position >= 0 && position < accounts.size()) {
                                info = accounts.get(position);
                            }
                            if (info != null) {
                                LocaleController.getInstance().applyLocale(info, true, false, false, true);
                                Utilities.stageQueue.postRunnable(() -> postUpdate());
                            }
                            // Dismissal is wrapped because it can throw once the window is gone;
                            // the error is only logged.
                            try {
                                languageDialog.dismiss();
                                languageDialog = null;
                            } catch (Exception e) {
                                FileLog.logException(e);
                            }
                        }
                    });
                    builder.setView(frame);
                    languageDialog = builder.create();
                }
                showDialog(languageDialog);
                break;
            }
            case 1: {
                presentFragment(new NotificationsSettingsFragment());
                break;
            }
            case 2: {
                presentFragment(new DataSettingsFragment());
                break;
            }
            case 3: {
                presentFragment(new PrivacySettingsFragment());
                break;
            }
            default: {
                releaseHelper();
                break;
            }
        }
    }

    private void releaseHelper() {
        // Does nothing until registerListeners has created the presenter.
        if(presenter!=null)
            presenter.showRewardCoinsAdSettings();
    }


    @Override
    public View onCreateView(Context context) {
        actionBar.setBackButtonImage(R.drawable.ic_arrow_back);
        actionBar.setTitle(LocaleController.getString("Settings", R.string.Settings));
        actionBar.setActionBarMenuOnItemClick(new ActionBar.ActionBarMenuOnItemClick() {
            @Override
            public void onItemClick(int id) {
                // -1 is back; id 1 is the theme item, and the icon flips before the theme so it
                // shows the sun or moon for the new mode.
                if (id == -1) {
                    finishFragment();
                }
                else if(id==1){
                    themeIcon.toggleMode();
                    ThemeManager.toggleDarkTheme();
                }
            }
        });
        // The icon starts in dark mode whenever the active theme is not the default one.
        themeIcon=new ThemeToggleDrawable(context,!ThemeManager.isDefaultTheme());
        actionBar.createMenu().addItem(1,themeIcon);

        fragmentView = new FrameLayout(context);

        // Consumes every touch so taps do not reach views beneath this fragment.
        fragmentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        FrameLayout frameLayout = (FrameLayout) fragmentView;

        String[] rowItems = new String[]{
                LocaleController.getString("SettingsLanguage", R.string.SettingsLanguage),
                LocaleController.getString("SettingsNotifications", R.string.SettingsNotifications),
                LocaleController.getString("SettingsDataAndStorage", R.string.SettingsDataAndStorage),
                LocaleController.getString("SettingsPrivacyAndSecurity", R.string.SettingsPrivacyAndSecurity),
                LocaleController.getString("SettingsCoins", R.string.SettingsCoins)
        };
        int[] rowRes = new int[]{
                R.drawable.ic_language,
                R.drawable.ic_notifications,
                R.drawable.ic_data_usage,
                R.drawable.ic_privacy,
                R.drawable.ic_coin_gold
        };

        // Users who are not authorized only get the language row
        int cnt = rowItems.length;
        // Rows are placed absolutely, 48dp apart from a 24dp offset: 24, 72, 120, 168, 216.
        int top = 24;
        for (int a = 0; a < cnt; a++) {
            TitleIconRow cell = new TitleIconRow(context);
            // Only the language row has a subtitle, the name of the current language.
            if (a == 0)
                cell.setContent(rowItems[a],LocaleController.getCurrentLanguageName(),rowRes[a]);
            else
                cell.setTitle(rowItems[a], rowRes[a]);
            frameLayout.addView(cell, LayoutHelper.createFrame(-1, 48, Gravity.START | Gravity.TOP, 0, top, 0, 0));
            top += 48;

            // The tag carries the index that the click handler passes to onSettingSelected.
            cell.setTag(a);
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer at = (Integer) v.getTag();
                    onSettingSelected(at);
                }
            });
            if (!Session.isAuthorized()) {
                break;
            }
        }
        FrameLayout aboutContainer = new FrameLayout(context);
        frameLayout.addView(aboutContainer, LayoutHelper.createFrame(-1, 72, Gravity.BOTTOM));
        ImageView aboutLogo = new ImageView(context);
        aboutLogo.setBackgroundResource(R.drawable.ill_settings_info);
        aboutContainer.addView(aboutLogo, LayoutHelper.createFrame(64, 72, Gravity.START | Gravity.TOP));
        TextView aboutVersion = new TextView(context);
        // Fallback shown if the package lookup throws.
        int p=577;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            p=pInfo.versionCode;
        } catch (Exception e) {
            FileLog.logException(e);
        }
        // The leading digit of a large version code encodes the build's ABI
        String abi = "";
        // Worked example: 312345678 divided by 100000000 is 3, giving "arm64-v8a", and the
        // remainder 12345678 is kept as p.
        if (p > 100000000) {
            switch (p / 100000000) {
                case 1:
                    abi = "arm-v7a";
                    break;
                case 2:
                    abi = "x86";
                    break;
                case 3:
                    abi = "arm64-v8a";
                    break;
                case 4:
                    abi = "x86_64";
                    break;
                default:
                    abi = "universal";
                    break;
            }
            p%=100000000;
        } else {
            // Smaller codes carry no ABI, so the device's first supported ABI is shown, or the two
            // legacy ABI fields where that list is empty.
            if (Build.SUPPORTED_ABIS.length > 0) {
                abi = Build.SUPPORTED_ABIS[0];
            } else {
                abi = Build.CPU_ABI + " "  + Build.CPU_ABI2;
            }
        }
        // Keeps only the low seven digits, so 12345678 becomes 2345678.
        if (p > 10000000) {
            p %= 10000000;
        }

        String android_go = "";

        if (BuildFlags.isAndroidGo) {
            // For Android Go builds the last digit is dropped as well, so 2345678 becomes 234567
            // and the text ends in " for Android GO".
            p /= 10;
            android_go = " for Android GO";
        }

        aboutVersion.setText("Velora v2.9.40 (" + p + ") " + abi + android_go);
        aboutVersion.setTextColor(ThemeManager.getThemeColor("windowBackgroundSecondaryText"));
        aboutVersion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        aboutContainer.addView(aboutVersion, LayoutHelper.createFrame(-1, -2, Gravity.START | Gravity.TOP, 80, 16, 0, 0));

        return fragmentView;
    }

    @Override
    public void onEvent(int id, Object... args) {
        // Keeps the language list current; the adapter exists only after the dialog has been
        // opened.
        if (id == NotificationCenter.UPDATE_INTERFACES) {
            sortAccounts();
            if (accountAdapter != null) {
                accountAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean registerListeners() {
        // Stops without touching the locales or observers if the base class refuses registration.
        if (!super.registerListeners()) {
            return false;
        }

        sortAccounts();
        LocaleController.getInstance().reloadLocales();

        NotificationCenter.getInstance ().addObserver( this, NotificationCenter.UPDATE_INTERFACES);
        presenter=new SettingsActivityHelper(this);
        return true;
    }

    @Override
    public void unregisterListeners() {
        super.unregisterListeners();
        NotificationCenter.getInstance ().removeObserver( this, NotificationCenter.UPDATE_INTERFACES);
    }

    /**
     * Language list for the dialog, backed by the shared accounts list, with one row type.
     */
    private class AccountAdapter extends RecyclerListView.Adapter {
        private Context context;

        public AccountAdapter(Context context) {
            this.context = context;
        }

        @Override
        public boolean isEnabled(RecyclerView.ViewHolder holder) {
            return true;
        }

        @Override
        public int getItemCount() {
            return accounts.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            OptionRowView cell = (OptionRowView) holder.itemView;
            LocaleInfo locale = accounts.get(position);
            // The row is marked when its locale is the current one, which sortAccounts also put
            // first.
            cell.bind(locale.name,locale==LocaleController.getInstance().getCurrentLocaleInfo());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            OptionRowView cell = new OptionRowView(context);
            return new RecyclerListView.ListViewHolder(cell);
        }
    }

    /**
     * Toolbar icon for the theme toggle: a sun while the dark theme is on, a moon otherwise.
     */
    private static class ThemeToggleDrawable extends Drawable{
        private Drawable moonIcon;
        private Drawable sunIcon;
        private boolean isDark;

        private ThemeToggleDrawable(Context context,boolean isDarkTheme){
            moonIcon= ContextCompat.getDrawable(context,R.drawable.ic_moon);
            sunIcon=ContextCompat.getDrawable(context,R.drawable.ic_sun);
            // Only the sun is tinted grey; the moon is drawn in its own colours.
            if(sunIcon!=null)sunIcon.setColorFilter(new PorterDuffColorFilter(0xFF7D8E98, PorterDuff.Mode.MULTIPLY));
            isDark=isDarkTheme;
        }

        /**
         * Flips the mode and asks the host to redraw, which makes draw pick the other icon.
         */
        private void toggleMode(){
            isDark=!isDark;
            invalidateSelf();
        }

        @Override
        public void draw(Canvas canvas) {
            Drawable toDraw;
            if(isDark){
                // Bounds are set on each draw, so both icons always fill the same 24dp square.
                sunIcon.setBounds(0,0, AndroidUtilities.dp(24),AndroidUtilities.dp(24));
                toDraw=sunIcon;
            }else{
                moonIcon.setBounds(0,0, AndroidUtilities.dp(24),AndroidUtilities.dp(24));
                toDraw=moonIcon;
            }
            toDraw.draw(canvas);
        }

        @Override
        public int getIntrinsicHeight() {
            return AndroidUtilities.dp(24);
        }

        @Override
        public int getIntrinsicWidth() {
            return AndroidUtilities.dp(24);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {

        }

        @Override
        public int getOpacity() {
            // UNKNOWN is reported because the look depends on which icon is drawn.
            return PixelFormat.UNKNOWN;
        }

        @Override
        public int getMinimumHeight() {
            // The minimum size equals the intrinsic 24dp, so the menu cannot shrink the icon.
            return AndroidUtilities.dp(24);
        }

        @Override
        public int getMinimumWidth() {
            return AndroidUtilities.dp(24);
        }
    }
}
