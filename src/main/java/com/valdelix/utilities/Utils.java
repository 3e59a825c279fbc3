/*
 * Stateless static helpers used across the app; none of them keeps data between calls.
 */
package com.valdelix.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Utils {
    /**
     * Fixed string that isUpdateAvailable compares against the server's latest version.
     */
    public static String getAppVersion() {
        return "1.71.4000813.0";
    }

    public static boolean isUpdateAvailable(String currentVersion, String latestVersion) {
        String[] current = currentVersion.split("\\.");
        String[] latest = latestVersion.split("\\.");
        for (int i = 0; i < Math.max(current.length, latest.length); i++) {
            long c = i < current.length ? Long.parseLong(current[i]) : 0;
            long l = i < latest.length ? Long.parseLong(latest[i]) : 0;
            if (c != l)
                return l > c;
        }
        return false;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for an absent package, so reaching the
            // next line means it is installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void installApk(Context context, File file, long delayMillis) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The URI comes from the FileProvider registered under the package name plus ".files"; the
        // file must lie in one of its configured paths.
        intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".files", file), "application/vnd.android.package-archive");
        // NEW_TASK lets a non-activity context start the installer, and the read grant lets the
        // installer open the URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        new Handler(Looper.getMainLooper()).postDelayed(() -> context.startActivity(intent), delayMillis);
    }

    // Persian and Arabic digits as Latin ones
    public static String encode(String text) {
        // Character.digit gives any Unicode decimal digit's value, so '۴' becomes '4'; other chars
        // stay and the length is unchanged.
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (Character.isDigit(c))
                builder.setCharAt(i, (char) ('0' + Character.digit(c, 10)));
        }
        return builder.toString();
    }

    // SHA-256 of "userName:password", in hex
    public static String buildPasswordToken(String userName, String password) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((userName + ":" + password).getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative, and %064x restores leading zeros dropped
            // when the hash starts with zero bytes.
            return String.format("%064x", new BigInteger(1, hash));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void applyWindowFlags(Activity activity) {
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    }
}
