/*
 * Middleware that lets a permission through for a logged-in session, or for an anonymous session
 * whose AnonymousPermissions grants that action. Otherwise it shows a confirmation dialog on the
 * held activity and does not call next, so the gated action does not run; the dialog's Continue
 * button opens ChangeEmailFragment instead. If the activity has already been collected, the
 * permission is passed on without asking.
 */
package com.belvinix.permission.middleware;

import android.content.DialogInterface;
import android.os.Bundle;

import com.belvinix.Session;
import com.belvinix.LocaleController;
import com.belvinix.avatar.chat.R;
import com.belvinix.model.AnonymousPermissions;
import com.belvinix.permission.PermissionGate;
import com.belvinix.ui.activity.ChangeEmailFragment;
import com.belvinix.ui.activity.LaunchActivity;
import com.belvinix.ui.components.AlertDialog;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;

import java.lang.ref.WeakReference;

public final class ConfirmationMiddleware implements PermissionGate.Middleware {

    /**
     * Null until setPermissionChecker is called; while null, no permission passes for an anonymous
     * session.
     */
    private AnonymousPermissions permissionChecker;

    /**
     * Held weakly so that keeping this middleware does not keep the activity reachable.
     */
    private final WeakReference<LaunchActivity> activityRef;

    public ConfirmationMiddleware(LaunchActivity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handle(PermissionGate.Permission permission, Function1<? super PermissionGate.Permission, Unit> next) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(next, "next");

        final LaunchActivity activity;
        boolean isLoggedIn = Session.isLoggedIn();
        // Anonymous users may still be allowed some actions
        boolean allowLogged = (
            !isLoggedIn
            && ((
                (
                    (permission == PermissionGate.Permission.SEND_MESSAGE)
                    && permissionChecker != null)
                    && permissionChecker.getSendMessage()
            ) || (
                (
                        (permission == PermissionGate.Permission.SEND_PRIVATE_MESSAGE)
                        && permissionChecker != null)
                        && permissionChecker.getSendPrivateMessage()
            ) || (
                (
                    (permission == PermissionGate.Permission.SEND_MEDIA)
                    && permissionChecker != null)
                    && permissionChecker.getSendMedia()
            ) || (
                (
                    (permission == PermissionGate.Permission.SEND_GIF)
                    && permissionChecker != null)
                    && permissionChecker.getSendGif()
            ) || (
                (
                    (permission == PermissionGate.Permission.CREATE_ROOM)
                    && permissionChecker != null)
                    && permissionChecker.getCreateRoom()
            ) || (
                (
                    (permission == PermissionGate.Permission.ADD_PHOTO)
                    && permissionChecker != null)
                    && permissionChecker.getAddPhoto()
            ))
        );

        // Example: anonymous session, permission SEND_GIF, checker present with getSendGif() true,
        // so allowLogged is true and next runs; with the checker null the same case opens the
        // dialog.
        if (isLoggedIn || allowLogged) {
            next.invoke(permission);
        } else if ((activity = activityRef.get()) != null) {
            // On this path next is never invoked, so the action is dropped unless the user acts
            // through the opened fragment.
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(LocaleController.getString("NeedConfirmationPopupTitle", R.string.NeedConfirmationPopupTitle));
            builder.setMessage(LocaleController.getString("NeedConfirmationPopupText", R.string.NeedConfirmationPopupText));
            builder.setPositiveButton(LocaleController.getString("Continue", R.string.Continue), new ConfirmClickListener(activity));
            builder.setNegativeButton(LocaleController.getString("Cancel", R.string.Cancel), null);
            builder.show();
        } else {
            // Reached only for an anonymous session that lacks the permission once the activity is
            // gone, so no prompt can be shown and the action proceeds.
            next.invoke(permission);
        }

    }

    /**
     * Replaces the checker; passing null denies every permission to anonymous sessions again.
     */
    public final void setPermissionChecker(AnonymousPermissions altChecker) {
        permissionChecker = altChecker;
    }

    /**
     * Holds the activity strongly for as long as the dialog keeps this listener.
     */
    static final class ConfirmClickListener implements DialogInterface.OnClickListener {
        final LaunchActivity activity;

        ConfirmClickListener(LaunchActivity launchActivity) {
            this.activity = launchActivity;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            LaunchActivity activity = this.activity;
            Bundle bundle = new Bundle();
            // The fragment receives "change" as false; the button index is not used.
            bundle.putBoolean("change", false);
            Unit unit = Unit.INSTANCE;
            activity.presentFragment(new ChangeEmailFragment(bundle));
        }
    }
}
