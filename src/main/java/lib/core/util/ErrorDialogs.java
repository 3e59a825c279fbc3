/*
 * Shows server, download and general messages in an AlertDialog with one OK button; only
 * showMessage with closeActivity true finishes the activity.
 */
package lib.core.util;

import android.app.Activity;
import android.app.AlertDialog;

import com.valdelix.models.ServiceResult;

public class ErrorDialogs {
    public static void showServiceError(Activity activity, ServiceResult result) {
        showMessage(activity, result.getMessage(), false);
    }

    public static void showDownloadError(Activity activity, String message) {
        showMessage(activity, message, false);
    }

    public static void showMessage(Activity activity, String message, boolean closeActivity) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // This runs only when OK is pressed, not when the dialog is dismissed another
                    // way.
                    if (closeActivity)
                        activity.finish();
                })
                .show();
    }
}
