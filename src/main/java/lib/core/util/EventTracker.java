package lib.core.util;

/**
 * Stand-in for the bank's analytics service, which can't be had here: it only logs each tracked click.
 */
public class EventTracker {
    public static void trackClick(int viewId) {
        Logger.debug("EventTracker", "click " + Integer.toHexString(viewId));
    }
}
