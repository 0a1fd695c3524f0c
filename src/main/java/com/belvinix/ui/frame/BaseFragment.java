/*
 * Holds one screen's views, action bar, arguments and links to its host, and provides the
 * lifecycle hooks that FragmentHost calls. A host attaches the screen through setParentLayout,
 * which also supplies the activity. getContainerView then builds the view once through createView
 * and wraps it in a vertical LinearLayout with the action bar on top. clearViews drops those views
 * so that the next getContainerView builds them again, and onRemoveFromParent tears everything
 * down when the screen leaves the stack. Navigation and dialog calls go through the host or the
 * activity, and do nothing or return false or null while the screen has neither.
 */
package com.belvinix.ui.frame;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belvinix.LocaleController;
import com.belvinix.logging.FileLog;

/**
 * One screen of the stack that FragmentHost keeps. Views are built in code by createView, and
 * the action bar exists before createView runs.
 *
 * Several hooks are known to subclasses under more than one name. Each base version calls the
 * next name of its family, so whichever name a subclass overrides is reached:
 * onFragmentCreate, onPrepare, validateArguments, registerListeners, onStart (creation, all
 * returning whether the screen may open); onFragmentDestroy, unregisterListeners, onStop
 * (teardown); onResume, onShow and onPause, onHide (visibility); onTransitionAnimationEnd,
 * onTransitionFinished, onVisibilityChanged, onPageVisible (end of a transition);
 * createView, onCreateView; refreshList, refreshAdapter.
 */
public class BaseFragment {

    /**
     * Shared by all screens; each new screen takes the next value, so the first gets 1 and the
     * second gets 2.
     */
    private static int lastClassGuid = 0;

    protected View fragmentView;
    /**
     * Same view as fragmentView, set by the base once the view has been created.
     */
    protected View contentView;
    /**
     * Subclasses that build their view around a root of their own may keep it here.
     */
    protected View rootView;
    /**
     * Replaced whenever the views are cleared, so a reference kept across clearViews points to a
     * bar that is no longer linked to this screen.
     */
    public ActionBar actionBar;
    protected FragmentHost parentLayout;
    protected Activity parentActivity;
    protected Bundle arguments;
    protected int classGuid;
    /**
     * When set, the host asks onCustomTransitionAnimation for the transition of this screen.
     */
    protected boolean usesCustomAnimation;
    /**
     * Direction of the default transition: true slides the screen in from the right.
     */
    protected boolean leftToRight = true;
    /**
     * When set, the host never adds the action bar to the screen; the screen places it itself.
     */
    protected boolean customLayout;
    /**
     * The text direction the current view was built with.
     */
    protected boolean isRtl;
    protected boolean loading;

    /**
     * The one dialog this screen shows at a time.
     */
    private Dialog visibleDialog;

    /**
     * What the host shows for this screen: fragmentView, with the action bar above it unless the
     * screen places the bar itself.
     */
    ViewGroup containerView;

    public BaseFragment() {
        classGuid = ++lastClassGuid;
    }

    public BaseFragment(Bundle args) {
        this();
        arguments = args;
    }

    /**
     * The arguments bundle under its second name. May be null.
     */
    public Bundle getArgs() {
        return arguments;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }

    /**
     * The activity under another name; used both as a Context and as the activity.
     */
    public Activity getParentView() {
        return parentActivity;
    }

    public Context getContext() {
        return parentActivity;
    }

    public View getFragmentView() {
        return fragmentView;
    }

    void setParentLayout(FragmentHost layout) {
        if (parentLayout == layout) {
            return;
        }
        parentLayout = layout;
        if (layout != null) {
            // FragmentHost is constructed from an Activity, so its context can be cast.
            parentActivity = (Activity) layout.getContext();
            // A view built for another host is dropped and built again here.
            if (fragmentView != null) {
                clearViews();
            }
            // If views were cleared just above, the bar has already been rebuilt, so this builds
            // one only when no view existed before.
            if (actionBar == null) {
                actionBar = createActionBar(parentActivity);
            }
        } else {
            // Detaching keeps the views and the action bar; only the host and activity links are
            // cleared.
            parentActivity = null;
        }
    }

    ActionBar createActionBar(Context context) {
        ActionBar bar = new ActionBar(context);
        bar.setOccupyStatusBar(true);
        // The back link lets the bar reach its screen; clearViews clears it on the old bar.
        bar.parentFragment = this;
        return bar;
    }

    /**
     * Builds the view on first use and wraps it, with the action bar unless the screen places it,
     * in the container the host shows.
     */
    ViewGroup getContainerView(Context context) {
        if (fragmentView == null) {
            if (actionBar == null) {
                actionBar = createActionBar(context);
            }
            // Recorded before building, so isRtl matches the locale the new view is built with.
            isRtl = LocaleController.isRTL;
            View view = createView(context);
            // A subclass may return its root without assigning fragmentView.
            if (view != null) {
                fragmentView = view;
            }
            contentView = fragmentView;
            // A newly built view needs a new container, so the old one is dropped.
            containerView = null;
        }
        if (containerView == null) {
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            // The bar is left out when the screen places it itself, when the bar asks not to be
            // added, or when it already has a parent.
            if (!customLayout && actionBar != null && actionBar.getAddToContainer() && actionBar.getParent() == null) {
                container.addView(actionBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (fragmentView != null) {
                // A view can have only one parent, so it first leaves any earlier container.
                removeFromParent(fragmentView);
                // A height of 0 with weight 1 gives the view all the height the action bar leaves.
                container.addView(fragmentView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
            }
            containerView = container;
        }
        return containerView;
    }

    private static void removeFromParent(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * Drops the views so the next show builds them again; the action bar is built again too.
     */
    void clearViews() {
        clearViews(true);
    }

    private void clearViews(boolean keepActionBar) {
        if (fragmentView != null) {
            // onDestroyView runs only when a view was built, and before anything is detached.
            onDestroyView();
        }
        removeFromParent(containerView);
        removeFromParent(fragmentView);
        removeFromParent(actionBar);
        containerView = null;
        fragmentView = null;
        contentView = null;
        if (actionBar != null) {
            actionBar.parentFragment = null;
        }
        // A new bar is built only when one is asked for and an activity is known;
        // onRemoveFromParent asks for none, which leaves actionBar null.
        actionBar = keepActionBar && parentActivity != null ? createActionBar(parentActivity) : null;
    }

    /**
     * Called by the host once the screen has left the stack for good.
     */
    void onRemoveFromParent() {
        // The dialog is dismissed while the activity is still known, then the views are dropped
        // with no new bar, and the links are cleared last.
        dismissCurrentDialog();
        clearViews(false);
        setParentLayout(null);
    }

    // View creation

    public View createView(Context context) {
        return onCreateView(context);
    }

    public View onCreateView(Context context) {
        return null;
    }

    /**
     * The views are about to be dropped.
     */
    public void onDestroyView() {
    }

    // Creation: false keeps the screen from opening.

    public boolean onFragmentCreate() {
        // A subclass that overrides a name in any of these chains without calling super keeps the
        // later names from running.
        return onPrepare();
    }

    public boolean onPrepare() {
        return validateArguments();
    }

    public boolean validateArguments() {
        return registerListeners();
    }

    public boolean registerListeners() {
        return onStart();
    }

    public boolean onStart() {
        return true;
    }

    // Teardown

    public void onFragmentDestroy() {
        unregisterListeners();
    }

    public void unregisterListeners() {
        onStop();
    }

    public void onStop() {
    }

    // Visibility: the screen is on top and the activity is resumed, or no longer.

    public void onResume() {
        onShow();
    }

    public void onShow() {
    }

    protected void onPause() {
        onHide();
    }

    public void onHide() {
    }

    // Transitions

    protected void onTransitionAnimationStart(boolean isOpen, boolean backward) {
    }

    protected void onTransitionAnimationEnd(boolean isOpen, boolean backward) {
        onTransitionFinished(isOpen, backward);
    }

    protected void onTransitionFinished(boolean isOpen, boolean backward) {
        onVisibilityChanged(isOpen, backward);
    }

    protected void onVisibilityChanged(boolean isVisible, boolean backward) {
        onPageVisible(isVisible, backward);
    }

    public void onPageVisible(boolean isVisible, boolean backward) {
    }

    /**
     * Asked only when usesCustomAnimation is set. The returned set is started by the fragment
     * itself, which runs onFinish when it ends; null means no custom transition.
     */
    protected AnimatorSet onCustomTransitionAnimation(boolean isOpen, Runnable onFinish) {
        return null;
    }

    /**
     * The search field of the action bar was opened or closed.
     */
    protected void onSearchStateChanged(boolean expanded, boolean animated) {
    }

    /**
     * Opens the search field of the action bar.
     */
    public void openSearch(boolean animated) {
        if (actionBar != null) {
            actionBar.openSearchField(animated);
        }
    }

    /**
     * Empties the search field of the action bar.
     */
    public void clearSearch() {
        if (actionBar != null) {
            actionBar.setSearchText("");
        }
    }

    /**
     * True lets the host go back (close this screen); false means the screen handled it.
     */
    public boolean onBackPressed() {
        // When this returns true, FragmentHost calls closeLastFragment, which finishes the
        // activity if this is the only screen.
        return true;
    }

    // Results forwarded by the activity

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Called on every screen of the stack when the theme changes.
     */
    public void refreshList() {
        refreshAdapter();
    }

    public void refreshAdapter() {
    }

    // Navigation

    public boolean presentFragment(BaseFragment fragment) {
        // False without a host; otherwise the host's answer, which is false during a transition or
        // when the new screen refuses to open.
        return parentLayout != null && parentLayout.presentFragment(fragment, false, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast, false);
    }

    public boolean presentFragment(BaseFragment fragment, boolean removeLast, boolean forceWithoutAnimation) {
        return parentLayout != null && parentLayout.presentFragment(fragment, removeLast, forceWithoutAnimation);
    }

    public void finishFragment() {
        finishFragment(true);
    }

    public void finishFragment(boolean animated) {
        if (parentLayout == null) {
            return;
        }
        // The top screen closes with a transition; any other screen is removed at once.
        if (parentLayout.getLastFragment() == this) {
            parentLayout.closeLastFragment(animated);
        } else {
            parentLayout.removeFragmentFromStack(this);
        }
    }

    public void removeSelfFromStack() {
        if (parentLayout == null) {
            return;
        }
        parentLayout.removeFragmentFromStack(this);
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        if (parentActivity != null) {
            parentActivity.startActivityForResult(intent, requestCode);
        }
    }

    // Dialogs

    /**
     * Shows dialog in place of the one this screen showed before. Returns null when the screen is
     * not attached to an activity.
     */
    public Dialog showDialog(Dialog dialog) {
        if (dialog == null || parentActivity == null || parentActivity.isFinishing()) {
            return null;
        }
        // Showing the same dialog again keeps it; a different dialog dismisses the current one
        // first.
        if (visibleDialog != null && visibleDialog != dialog) {
            dismissCurrentDialog();
        }
        try {
            // The reference is set before show and cleared again below if show throws.
            visibleDialog = dialog;
            dialog.show();
            return dialog;
        } catch (Exception e) {
            FileLog.error(e);
        }
        visibleDialog = null;
        return null;
    }

    public void dismissCurrentDialog() {
        if (visibleDialog == null) {
            return;
        }
        try {
            // A failing dismiss is only logged, and the reference is cleared anyway, so the next
            // showDialog does not try it again.
            visibleDialog.dismiss();
        } catch (Exception e) {
            FileLog.error(e);
        }
        visibleDialog = null;
    }

    public void showMessage(CharSequence message) {
        if (parentActivity != null) {
            Toast.makeText(parentActivity, message, Toast.LENGTH_SHORT).show();
        }
    }
}
