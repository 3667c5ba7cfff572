/*
 * Gives each widget type its own block of request codes so that the PendingIntents of the two
 * types never match: type t starts at (t + 1) * 100. For type 1 that makes alarms 200 and 201,
 * retry 202 and item tap 203.
 */
package app.request;

/**
 * The request codes of one widget type's alarms and pending intents, apart from the other type's.
 */
public final class RequestCodes {
    /**
     * Only types 0 and 1 exist; getInstance with any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final RequestCodes[] instances = {new RequestCodes(0), new RequestCodes(1)};

    /** The daily alarm of each schedule (primary, secondary). */
    public final int[] alarms;
    /** The one pending request to load again. */
    public final int retry;
    /** The template that item taps complete. */
    public final int itemTap;

    private RequestCodes(int type) {
        int base = (type + 1) * 100;
        alarms = new int[] {base, base + 1};
        retry = base + 2;
        itemTap = base + 3;
    }

    public static RequestCodes getInstance(int type) {
        return instances[type];
    }
}
