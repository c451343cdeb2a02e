package com.prinonex.events;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the listeners registered for server events (the log manager registers itself at start-up).
 */
public final class EventNotifier {

    private static final List<Object> listeners = new CopyOnWriteArrayList<Object>();

    private EventNotifier() {
    }

    public static void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
