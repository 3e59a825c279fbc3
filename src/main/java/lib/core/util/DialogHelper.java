/*
 * Keeps one ProgressDialog per activity in a WeakHashMap, creating it on first show and reusing it
 * after, so show and hide on one activity act on the same dialog.
 */
package lib.core.util;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.Map;
import java.util.WeakHashMap;

public class DialogHelper {
    private static final Map<Activity, ProgressDialog> dialogs = new WeakHashMap<>();

    public static void show(Activity activity, String message, int style) {
        ProgressDialog dialog = dialogs.get(activity);
        if (dialog == null) {
            dialog = new ProgressDialog(activity);
            dialogs.put(activity, dialog);
        }
        // Style and message are reapplied on every show, so a reused dialog reflects the latest
        // call.
        dialog.setProgressStyle(style);
        dialog.setMessage(message);
        dialog.show();
    }

    public static void hide(Activity activity) {
        ProgressDialog dialog = dialogs.get(activity);
        if (dialog != null)
            dialog.dismiss();
    }
}
