/*
 * Runs a permission check through the middlewares registered for that permission and then hands
 * the requested action to the chain as its final step. Registrations live in one static map shared
 * through INSTANCE, one list per permission in the order added. check wraps each Middleware in a
 * MiddlewareAdapter, gives the list to a new MiddlewareChain, and runs the chain with the action
 * wrapped in an ActionAdapter. Each middleware receives the permission and a next callback, and
 * chooses whether to call it.
 */
package com.belvinix.permission;

import com.belvinix.MiddlewareChain;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class PermissionGate {

    public static final PermissionGate INSTANCE = new PermissionGate();

    /**
     * Keyed by Permission.toString(), so each enum constant has its own list; the same middleware
     * added twice is stored twice.
     */
    private static final HashMap<String, List<Middleware>> middlewares = new HashMap<>();

    public enum Permission {
        SEND_GIF,
        SEND_MEDIA,
        SEND_MESSAGE,
        SEND_PRIVATE_MESSAGE,
        CREATE_ROOM,
        ADD_PHOTO
    }

    private PermissionGate() {}

    public final void addMiddleware(Permission permission, Middleware middleware) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(middleware, "middleware");
        String key = permission.toString();
        HashMap<String, List<Middleware>> map = middlewares;
        List<Middleware> list = map.get(key);
        // The list is created on the first registration for a permission, then read back from the
        // map for the add.
        if (list == null) {
            map.put(key, new ArrayList<>());
        }
        List<Middleware> list2 = map.get(key);
        if (list2 != null) {
            list2.add(middleware);
        }
    }

    /**
     * Drops registrations for every permission; later check calls find no list and never call
     * setMiddlewares.
     */
    public final void clear() {
        middlewares.clear();
    }

    public final void check(Permission permission, kotlin.jvm.functions.Function0<Unit> action) {
        Intrinsics.checkNotNullParameter(permission, "permission");
        Intrinsics.checkNotNullParameter(action, "action");

        MiddlewareChain chain = new MiddlewareChain<>(permission);
        List<Middleware> list = middlewares.get(permission.toString());
        // With nothing registered for this permission, the chain is run without setMiddlewares
        // being called.
        if (list != null) {
            // Capacity equals the list size, since the registered lists are always collections.
            ArrayList<MiddlewareAdapter> arrayList = new ArrayList<>(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
            for (Middleware middleware : list) {
                arrayList.add(new MiddlewareAdapter(middleware));
            }
            chain.setMiddlewares(arrayList);
        }
        // The action takes no argument, so ActionAdapter accepts the permission from the chain and
        // discards it.
        chain.run(new ActionAdapter(action));
    }

    public interface Middleware {
        void handle(Permission permission, Function1<? super Permission, Unit> next);
    }

    public static final class MiddlewareAdapter implements MiddlewareChain.Link {

        final Middleware middleware;

        MiddlewareAdapter(Middleware middleware) {
            this.middleware = middleware;
        }

        @Override
        public Object proceed(Object arg, Function1 next) {
            // The cast requires the chain to pass Permission values, which holds because the chain
            // was built with the permission.
            this.invokeMiddleware((Permission) arg, next);
            return Unit.INSTANCE;
        }

        public void invokeMiddleware(Permission permission, Function1<? super Permission, Unit> next) {
            Intrinsics.checkNotNullParameter(permission, "arg");
            Intrinsics.checkNotNullParameter(next, "next");
            this.middleware.handle(permission, next);
        }
    }

    /**
     * Declared with arity 1 so the chain can call it like a one-argument function.
     */
    static final class ActionAdapter extends Lambda implements Function1 {

        final kotlin.jvm.functions.Function0 action;

        ActionAdapter(kotlin.jvm.functions.Function0 action) {
            super(1);
            this.action = action;
        }

        public final void invokeAction(Permission permission) {
            Intrinsics.checkNotNullParameter(permission, "it");
            this.action.invoke();
        }

        @Override
        public Object invoke(Object permission) {
            invokeAction((Permission) permission);
            return Unit.INSTANCE;
        }
    }
}
