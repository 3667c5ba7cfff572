/*
 * A process-wide set of registered objects kept in insertion order; the synchronized wrapper lets
 * add and remove be called from any thread, and adding the same object twice leaves one entry.
 */
package app.util;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The app's live activities, each kept from its onCreate until its onDestroy.
 */
public final class ListenerRegistry {
    private static final Set<Object> listeners = Collections.synchronizedSet(new LinkedHashSet<>());

    private ListenerRegistry() {}

    public static void addListener(Object listener) {
        listeners.add(listener);
    }

    public static void removeListener(Object listener) {
        listeners.remove(listener);
    }
}
