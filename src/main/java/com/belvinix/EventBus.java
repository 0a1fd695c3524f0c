/*
 * Process-wide singleton that maps integer event ids to listener lists. addListener registers a
 * listener under an id at most once, and dispatch calls each registered listener synchronously, on
 * the caller's thread, in registration order.
 */
package com.belvinix;

import android.util.SparseArray;

import java.util.ArrayList;

public class EventBus {

    private SparseArray<ArrayList<Listener>> listeners = new SparseArray<>();

    private static volatile EventBus instance;

    public static EventBus getInstance() {
        EventBus localInstance = instance;
        if (localInstance == null) {
            synchronized (EventBus.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new EventBus();
                }
            }
        }
        return localInstance;
    }

    public interface Listener {
        void onEvent(int eventId, Object... args);
    }

    private static int nextId = 1;

    public static final int EVENT_ONE;
    public static final int EVENT_TWO;
    public static final int EVENT_THREE;

    static {
        EVENT_ONE = nextId++;
        EVENT_TWO = nextId++;
        EVENT_THREE = nextId++;
        // After this block nextId is 5, because this last increment skips 4 without assigning it
        // to any event.
        nextId++;
    }

    // The names the dispatchers and listeners use for the three events: app open, sign-up and
    // purchase. They come after the static block, which sets the values they copy.
    public static final int EVENT_APP_OPEN = EVENT_ONE;
    public static final int EVENT_SIGN_UP = EVENT_TWO;
    public static final int USER_REGISTERED = EVENT_SIGN_UP;
    public static final int EVENT_PURCHASE = EVENT_THREE;
    public static final int purchaseCompleted = EVENT_PURCHASE;

    public void addListener(Listener listener, int ev) {
        ArrayList<Listener> list = listeners.get(ev);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(ev, list);
        }
        // A duplicate registration is ignored, so a listener is called only once per dispatch.
        if (list.contains(listener)) return;
        list.add(listener);
    }

    public void dispatch(int ev, Object... args) {
        ArrayList<Listener> list = listeners.get(ev);
        if (list != null && !list.isEmpty()) {
            // The size is re-read on each pass, so a listener added to this id during dispatch is
            // also called in the same pass.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).onEvent(ev, args);
            }
        }
    }
}
