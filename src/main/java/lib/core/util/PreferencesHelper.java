/*
 * Reads and writes the app's private shared preferences through one editor made in the
 * constructor. Setters only stage changes on that editor; saveState writes them asynchronously
 * with apply, and reads through preferences do not see them before that.
 */
package lib.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;

public class PreferencesHelper {
    private final Context context;
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferencesHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("com.fadak.mobilebank", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public boolean isRememberEnabled() {
        return preferences.getBoolean("remember_user", false);
    }

    public void setRememberEnabled(boolean enabled) {
        editor.putBoolean("remember_user", enabled);
    }

    public String getSavedUserName() {
        return preferences.getString("saved_user_name", null);
    }

    public String getSavedPassword() {
        return preferences.getString("saved_password", null);
    }

    public int getIdleSeconds() {
        // 300 when nothing has been stored.
        return preferences.getInt("idle_seconds", 300);
    }

    public boolean isFingerprintAvailable() {
        FingerprintManager manager = context.getSystemService(FingerprintManager.class);
        // Fingerprint sign-in needs hardware, at least one enrolled finger and both saved
        // credentials; a null manager counts as unavailable.
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints()
                && getSavedUserName() != null && getSavedPassword() != null;
    }

    public void saveState() {
        editor.apply();
    }
}
