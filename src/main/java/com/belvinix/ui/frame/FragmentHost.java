/*
 * Keeps the screen stack in fragmentsStack, with the last element on top, and adds each screen's
 * container as a child view. presentFragment and closeLastFragment follow the same order: attach
 * the incoming container, pass pause and resume on, call the transition start hooks, then run the
 * transition. The transition's finish callback detaches and destroys the screen that left and
 * calls the end hooks. transitionInProgress blocks presents, closes and back presses in between,
 * and resumed gates every pause and resume call.
 */
package com.belvinix.ui.frame;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belvinix.AndroidUtilities;
import com.belvinix.NotificationCenter;

import java.util.ArrayList;

/**
 * The view LaunchActivity shows: a FrameLayout holding the fragment stack. Only the top screen
 * is attached, together with the one below it while a transition runs. While a transition runs,
 * presentFragment returns false and back presses are swallowed.
 */
public class FragmentHost extends FrameLayout implements NotificationCenter.NotificationCenterDelegate {

    /**
     * Index 0 is the bottom screen.
     */
    public ArrayList<BaseFragment> fragmentsStack = new ArrayList<>();

    private final Activity parentActivity;
    /**
     * True from the start of a transition until its finish callback runs, and also while
     * onFragmentCreate runs.
     */
    private boolean transitionInProgress;
    /**
     * Set by the activity's onResume and onPause; screens receive their own onResume and onPause
     * only while it is true.
     */
    private boolean resumed;

    public FragmentHost(Activity activity) {
        super(activity);
        parentActivity = activity;
    }

    public BaseFragment getLastFragment() {
        return fragmentsStack.isEmpty() ? null : fragmentsStack.get(fragmentsStack.size() - 1);
    }

    private void attach(BaseFragment fragment, int index) {
        ViewGroup container = fragment.getContainerView(parentActivity);
        if (container.getParent() != this) {
            if (container.getParent() instanceof ViewGroup) {
                ((ViewGroup) container.getParent()).removeView(container);
            }
            // Reset so a container moved by an earlier transition starts fully visible and in
            // place.
            container.setAlpha(1.0f);
            container.setTranslationX(0);
            addView(container, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void detach(BaseFragment fragment) {
        if (fragment.containerView != null && fragment.containerView.getParent() == this) {
            removeView(fragment.containerView);
        }
    }

    private boolean canAnimate(boolean animated) {
        // Without a window or a measured width there is nothing to animate, so the transition
        // finishes at once.
        return animated && isAttachedToWindow() && getWidth() > 0;
    }

    /**
     * Puts fragment on top. With removeLast the screen below leaves the stack once the
     * transition ends. False when a transition is running or the fragment refuses to open.
     */
    public boolean presentFragment(final BaseFragment fragment, final boolean removeLast, boolean forceWithoutAnimation) {
        if (fragment == null || transitionInProgress || parentActivity.isFinishing()) {
            return false;
        }
        fragment.setParentLayout(this);
        // A present asked for from inside onFragmentCreate is refused, like one during a
        // transition.
        transitionInProgress = true;
        boolean created = fragment.onFragmentCreate();
        transitionInProgress = false;
        if (!created) {
            // A refused screen has its host link cleared and is never pushed.
            fragment.setParentLayout(null);
            return false;
        }
        // Read before the push, so this is the screen being covered, or null for the first screen.
        final BaseFragment previous = getLastFragment();
        fragmentsStack.add(fragment);
        attach(fragment, getChildCount());
        if (previous != null && resumed) {
            previous.onPause();
        }
        if (resumed) {
            fragment.onResume();
        }
        transitionInProgress = true;
        fragment.onTransitionAnimationStart(true, false);
        if (previous != null) {
            previous.onTransitionAnimationStart(false, false);
        }
        Runnable onFinish = new Runnable() {
            private boolean done;

            @Override
            public void run() {
                // Any later call does nothing, so the finish steps run at most once.
                if (done) {
                    return;
                }
                done = true;
                transitionInProgress = false;
                if (previous != null) {
                    // The covered screen is detached even when it stays in the stack, so only the
                    // top container remains a child.
                    detach(previous);
                    if (removeLast) {
                        removeFromStack(previous);
                    }
                }
                fragment.onTransitionAnimationEnd(true, false);
                // A removed screen has already been destroyed, so it gets no end hook.
                if (previous != null && !removeLast) {
                    previous.onTransitionAnimationEnd(false, false);
                }
            }
        };
        // The first screen, or a forced present, finishes before this method returns.
        runTransition(fragment, true, canAnimate(!forceWithoutAnimation && previous != null), onFinish);
        return true;
    }

    /**
     * Closes the top screen and shows the one below; the last screen closes the activity.
     */
    public void closeLastFragment(boolean animated) {
        if (transitionInProgress || fragmentsStack.isEmpty()) {
            return;
        }
        // With one screen there is nothing beneath it, so the activity finishes and the stack is
        // left as it is.
        if (fragmentsStack.size() == 1) {
            parentActivity.finish();
            return;
        }
        final BaseFragment current = getLastFragment();
        final BaseFragment previous = fragmentsStack.get(fragmentsStack.size() - 2);
        // Inserting at the top container's index draws the lower screen beneath it; when the top
        // container is not a child, indexOfChild gives -1 and the lower one is appended instead.
        attach(previous, indexOfChild(current.containerView) < 0 ? getChildCount() : indexOfChild(current.containerView));
        if (resumed) {
            current.onPause();
            previous.onResume();
        }
        transitionInProgress = true;
        current.onTransitionAnimationStart(false, true);
        previous.onTransitionAnimationStart(true, true);
        Runnable onFinish = new Runnable() {
            private boolean done;

            @Override
            public void run() {
                if (done) {
                    return;
                }
                done = true;
                transitionInProgress = false;
                current.onTransitionAnimationEnd(false, true);
                // The leaving screen gets its end hook before it is destroyed; the revealed screen
                // gets its hook last.
                removeFromStack(current);
                previous.onTransitionAnimationEnd(true, true);
            }
        };
        runTransition(current, false, canAnimate(animated), onFinish);
    }

    /**
     * Runs onFinish after the screen's custom transition, the default one, or at once.
     */
    private void runTransition(BaseFragment fragment, boolean isOpen, boolean animated, final Runnable onFinish) {
        if (!animated) {
            // Runs synchronously, so transitionInProgress is false again when the caller returns.
            onFinish.run();
            return;
        }
        if (fragment.usesCustomAnimation) {
            AnimatorSet custom = fragment.onCustomTransitionAnimation(isOpen, onFinish);
            // A non-null set means the screen runs the transition and calls onFinish itself; null
            // falls back to the default below.
            if (custom != null) {
                return;
            }
        }
        View view = fragment.containerView;
        // With leftToRight, an opening screen starts 48 dp to the right and fades in while sliding
        // to 0, and a closing screen slides back to the right while fading out; otherwise the
        // offset is mirrored.
        float offset = AndroidUtilities.dp(48) * (fragment.leftToRight ? 1 : -1);
        AnimatorSet set = new AnimatorSet();
        if (isOpen) {
            view.setAlpha(0.0f);
            view.setTranslationX(offset);
            set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f), ObjectAnimator.ofFloat(view, View.TRANSLATION_X, offset, 0.0f));
        } else {
            set.playTogether(ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f), ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0.0f, offset));
        }
        set.setDuration(150);
        set.setInterpolator(AndroidUtilities.defaultInterpolator);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after a cancel, so the stack still moves on.
                onFinish.run();
            }
        });
        set.start();
    }

    private void removeFromStack(BaseFragment fragment) {
        // A screen that is already gone is not destroyed a second time.
        if (!fragmentsStack.remove(fragment)) {
            return;
        }
        detach(fragment);
        fragment.onFragmentDestroy();
        fragment.onRemoveFromParent();
    }

    /**
     * Takes fragment out of the stack without a transition. The top screen is closed instead,
     * so the one below is shown.
     */
    public void removeFragmentFromStack(BaseFragment fragment) {
        if (!fragmentsStack.contains(fragment)) {
            return;
        }
        // The top screen with others below it is closed without animation, so the one below is
        // attached and resumed.
        if (fragment == getLastFragment() && fragmentsStack.size() > 1 && !transitionInProgress) {
            closeLastFragment(false);
            return;
        }
        // Otherwise, when it is the only screen or a transition is running, the top screen is
        // paused here and removed directly, and the stack may end up empty.
        if (fragment == getLastFragment() && resumed) {
            fragment.onPause();
        }
        removeFromStack(fragment);
    }

    /**
     * Builds the views of every screen again, for example after a change of language. The views
     * of screens below the top are built when they are shown next; with rebuildLast the top one
     * is built again too, and shown at once when showLastAfter is set.
     */
    public void rebuild(boolean rebuildLast, boolean showLastAfter) {
        BaseFragment last = getLastFragment();
        for (BaseFragment fragment : fragmentsStack) {
            if (fragment != last) {
                // clearViews also detaches the container if it is still a child here, and gives
                // the screen a new action bar.
                fragment.clearViews();
            }
        }
        if (last == null || !rebuildLast) {
            return;
        }
        if (resumed) {
            last.onPause();
        }
        detach(last);
        last.clearViews();
        // Without showLastAfter the top screen stays detached and is not resumed here.
        if (showLastAfter) {
            // attach calls getContainerView, which builds the cleared view again.
            attach(last, getChildCount());
            if (resumed) {
                last.onResume();
            }
        }
    }

    /**
     * Forwards back to the top screen; true when the press was handled here, false when the
     * activity should go back itself.
     */
    public boolean onBackPressed() {
        if (transitionInProgress) {
            // Swallowed so that a back press cannot start a second transition.
            return true;
        }
        BaseFragment last = getLastFragment();
        if (last == null) {
            return false;
        }
        // An open search field is closed first, and the screen never sees that press.
        if (last.actionBar != null && last.actionBar.isSearchFieldVisible()) {
            last.actionBar.closeSearchField();
            return true;
        }
        // A screen that returns false stays open; the press still counts as handled.
        if (last.onBackPressed()) {
            closeLastFragment(true);
        }
        return true;
    }

    public void onResume() {
        resumed = true;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onResume();
        }
    }

    public void onPause() {
        resumed = false;
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onPause();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BaseFragment last = getLastFragment();
        if (last != null) {
            last.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Destroys every screen, top first.
     */
    public void onDestroy() {
        for (int a = fragmentsStack.size() - 1; a >= 0; a--) {
            BaseFragment fragment = fragmentsStack.get(a);
            // Taken out of the list directly, so removeFromStack is not used and no onPause is
            // sent.
            fragmentsStack.remove(a);
            detach(fragment);
            fragment.onFragmentDestroy();
            fragment.onRemoveFromParent();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Theme changes are received only while the host is attached to a window.
        NotificationCenter.getInstance().addObserver(this, NotificationCenter.themeChanged);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.themeChanged);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == NotificationCenter.themeChanged) {
            // Rows read their colours when built, so the screens are built again in the new theme.
            rebuild(true, true);
            // refreshList runs after the rebuild, bottom screen first; screens below the top have
            // no views at that point.
            for (int a = 0; a < fragmentsStack.size(); a++) {
                fragmentsStack.get(a).refreshList();
            }
        }
    }
}
