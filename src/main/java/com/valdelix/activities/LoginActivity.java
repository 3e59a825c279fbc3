/*
 * Runs the login screen: it reads a user name and password, checks app info from the server for
 * required updates, and sends the credentials through ServerTasks jobs that receive this activity
 * as their listener. After authentication, login goes straight to a session when the saved
 * "verified_user" pair matches this user and device, and otherwise goes through a password
 * confirmation dialog. A successful login then waits for PermissionManager before opening
 * MainActivity. The user field, set in onAuthResult, and the static AppState carry data between
 * these callbacks. The screen also downloads and installs an update APK with a progress dialog,
 * and shows release notes once per app version.
 */
package com.valdelix.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.valdelix.fragment.BasicDialogFragment;
import com.valdelix.fragment.PasswordDialogFragment;
import com.valdelix.fragment.ReleaseNotesFragment;
import com.valdelix.fragment.UpdateDialogFragment;
import com.valdelix.models.AppInfo;
import com.valdelix.models.Contact;
import com.valdelix.models.LoginResult;
import com.valdelix.models.PermissionManager;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.ServiceResult;
import com.valdelix.models.User;
import com.valdelix.utilities.AppState;
import com.valdelix.utilities.Utils;
import com.fadak.mobilebank.R;

import lib.core.widget.FingerprintDialog;
import lib.core.util.AnimationHelper;
import lib.core.util.DialogHelper;
import lib.core.util.ErrorDialogs;
import lib.core.util.EventTracker;
import lib.core.util.Logger;
import lib.core.util.PreferencesHelper;
import lib.core.util.ServerConfig;
import lib.core.util.ServerTasks;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        ServerTasks.PermissionsListener, ServerTasks.VerificationListener, ServerTasks.LoginListener, PasswordDialogFragment.Listener, ServerTasks.ClientInfoListener, ServerTasks.BranchInfoListener,
        TextWatcher, UpdateDialogFragment.Listener,
        PermissionManager.Listener, ServerTasks.ContactsListener {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * Both helpers are created in initializeDefaultSettings, which onCreate runs before
     * initializeComponents uses them.
     */
    private AnimationHelper animationHelper;
    private PreferencesHelper preferencesHelper;
    private EditText userNameInput;
    private EditText passwordInput;
    /**
     * Set from the server reply in onAuthResult; authenticate, onVerified and onClientInfoResult
     * read it, so those paths rely on onAuthResult having run first.
     */
    private User user;
    private CheckBox rememberCheckBox;
    private TextView addressView;
    /**
     * True between onResume and onPause; showWaiting checks it so that no waiting dialog is shown
     * while the screen is paused.
     */
    private boolean isResumed;

    /**
     * Created in onCreateDialog for id 1 and updated by ApkDownloadTask.onProgressUpdate, so it is
     * only non-null after showDialog(1) has run.
     */
    private ProgressDialog progressDialog;

    /**
     * Also called directly with a null view by fillCredentialsAndLogin; the view argument is not
     * used.
     */
    public void btnLogin_Click(View v) {
        attemptLogin();
    }


    public void btnRecovery_Click(View v) {
        Intent intent = new Intent(this, RecoveryPasswordActivity.class);
        startActivity(intent);
    }


    /**
     * Without app info it only starts FetchAppInfoTask and returns, so nothing is sent and the
     * user must try again once the info arrives. An update that is available but not forced does
     * not block login; only a forced one does.
     */
    private void attemptLogin() {
        if (AppState.currentAppInfo != null) {

            boolean isUpdateAvailable = Utils.isUpdateAvailable(Utils.getAppVersion(), AppState.currentAppInfo.getVersion());

            if (isUpdateAvailable && AppState.currentAppInfo.isForceUpdate()) {
                showUpdateDialog();
                return;
            }
        } else {
            new ServerTasks.FetchAppInfoTask(this).execute();
            return;
        }
        submitLogin();
    }

    /**
     * Unlike attemptLogin, any newer version, forced or not, shows the update dialog; release
     * notes are fetched only when the app is current. Does nothing while app info is unknown.
     */
    private void checkForUpdate() {
        if (AppState.currentAppInfo != null) {
            boolean isUpdateAvailable = Utils.isUpdateAvailable(Utils.getAppVersion(), AppState.currentAppInfo.getVersion());
            if (isUpdateAvailable)
                showUpdateDialog();
            else
                fetchReleaseNotes();
        }
    }


    private void initializeDefaultSettings() {
        // The base URL is set here, before onStart's FetchAppInfoTask or any login task runs.
        ServerConfig.setBaseUrl(getString(R.string.url));
        // request permission from run time
        String[] permissions = new String[]{Manifest.permission.RECEIVE_SMS, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.REQUEST_INSTALL_PACKAGES};
        // Request code 10 comes back in onRequestPermissionsResult, where the result is only
        // logged; setup continues without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, permissions, 10);
        // When the given package is reported installed, NewFeaturesActivity is opened on top of
        // this screen; the setup below still runs.
        boolean fadakSmartInstalled = Utils.isAppInstalled(this, "com.fadak.mobilebank");
        if (fadakSmartInstalled) {
            startActivity(new Intent(this, NewFeaturesActivity.class));
        }
        setTitle(R.string.login_action_sign_in);
        animationHelper = new AnimationHelper(getApplicationContext());
        preferencesHelper = new PreferencesHelper(getApplicationContext());
    }


    private void initializeComponents() {
        ImageButton btnSupport;
        ImageButton btnAbout;
        ImageButton btn_finger;
        ImageView back;
        TextView buildVersion;
        Button btnInstall;

        btnSupport = findViewById(R.id.btnSupport);
        btnAbout = findViewById(R.id.btnAbout);
        btn_finger = findViewById(R.id.btn_finger);

        userNameInput = findViewById(R.id.txtUserName);
        passwordInput = findViewById(R.id.txtPassword);
        rememberCheckBox = findViewById(R.id.chk_remember);

        addressView = findViewById(R.id.lblAddress);
        buildVersion = findViewById(R.id.txtBuildVersion);
        back = findViewById(R.id.back);

        userNameInput.setOnFocusChangeListener(new FocusAnimationListener());
        // Registered before the saved name is restored below, so that setText triggers
        // afterTextChanged and makes the remember box visible.
        userNameInput.addTextChangedListener(this);

        buildVersion.setText(Utils.getAppVersion());
        // Any editor action on the password field, such as the keyboard's done key, tries to log
        // in.
        passwordInput.setOnEditorActionListener((v, actionId, event) -> onPasswordEditorAction(v, actionId, event));
        passwordInput.setOnFocusChangeListener(new FocusAnimationListener());

        btnSupport.setOnClickListener(this);
        btnAbout.setOnClickListener(this);
        // The fingerprint button is wired only when the preference says fingerprint login is
        // available; otherwise it is removed from the layout.
        if (!preferencesHelper.isFingerprintAvailable()) {
            btn_finger.setVisibility(View.GONE);
        } else {
            btn_finger.setOnClickListener(this);
        }

        // Registered before setChecked so that restoring a checked state runs
        // onRememberCheckedChanged and applies the checked color and label.
        rememberCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onRememberCheckedChanged(buttonView, isChecked));
        rememberCheckBox.setChecked(preferencesHelper.isRememberEnabled());
        if (preferencesHelper.isRememberEnabled()) { // if user checked auto complete before, then show last user name
            SharedPreferences sharedPreferences = this.getSharedPreferences("com.fadak.mobilebank", Context.MODE_PRIVATE);
            // The stored value has the form "name,deviceId" as written by onVerified; for example
            // "u1,dev9" fills the field with "u1".
            String savedUserName = sharedPreferences.getString("verified_user", null);
            if (savedUserName != null) {
                String[] strings = savedUserName.split(",");
                userNameInput.setText(strings[0]);
            }
            // With the name already filled in, focus goes straight to the password.
            passwordInput.requestFocus();
        } else {
            // The box stays hidden until the user types a name, when afterTextChanged shows it.
            rememberCheckBox.setVisibility(View.GONE);
        }
        btnInstall = findViewById(R.id.btnInstall);
        btnInstall.setOnClickListener(view -> installUpdate(view));


        back.setVisibility(View.GONE);
    }

    private boolean onPasswordEditorAction(TextView v, int actionId, KeyEvent event) {
        attemptLogin();
        // Returning false leaves the action unconsumed, so the system's default handling still
        // runs after the login attempt.
        return false;
    }

    private void onRememberCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The choice is saved at once, so the next start restores the box state and, when enabled,
        // the last verified name.
        preferencesHelper.setRememberEnabled(isChecked);
        if (isChecked) {
            rememberCheckBox.setTextColor(getResources().getColor(R.color.colorAccent));

            rememberCheckBox.setText("نام کاربری را به یاد دارم");

        } else {
            rememberCheckBox.setTextColor(getResources().getColor(R.color.lcGray));
            rememberCheckBox.setText("نام کاربری را به یاد بسپار");
        }
    }

    private void installUpdate(View view) {
        if (AppState.currentAppInfo == null)
            return;
        String path = getFilesDir() + "/download/";
        // Builds the same folder and file name that ApkDownloadTask writes, a fixed prefix plus
        // the server version, so this button installs a file downloaded earlier; nothing happens
        // while app info is unknown.
        String fileName = String.format(new Locale("en-US"), "/%s-%s.apk", "fadak", AppState.currentAppInfo.getVersion());
        File mFile = new File(path + fileName);
        Utils.installApk(getApplicationContext(), mFile, 0L);
    }


    private void fillCredentialsAndLogin(final FingerprintDialog dialog) {
        // Fills both fields from stored credentials and runs the normal login path, so validation
        // and the update checks still apply.
        userNameInput.setText(preferencesHelper.getSavedUserName());
        passwordInput.setText(preferencesHelper.getSavedPassword());
        btnLogin_Click(null);
        dialog.dismiss();
    }

    private void submitLogin() {
        // validateInput reports the problem itself, so this only stops.
        if (!validateInput())
            return;

        // The name is trimmed before encoding, while the password below is encoded exactly as
        // typed, spaces included.
        String userName = Utils.encode(userNameInput.getText().toString().trim());

        User user = new User();
        user.setUserName(userName);

        String encodedPassword = Utils.encode(passwordInput.getText().toString());
        // The password token is built from the encoded name and the encoded password;
        // AuthenticateTask receives the User carrying it and this activity as listener.
        user.setPassword(Utils.buildPasswordToken(userName, encodedPassword));
        new ServerTasks.AuthenticateTask(this, user).execute();
    }

    private void fetchReleaseNotes() {
        // Skipped while permissions are still loading.
        if (AppState.isLoadingPermissions)
            return;
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.fadak.mobilebank", Context.MODE_PRIVATE);
        // With "no_version" as the default, a first run always differs from the current version
        // and requests notes; onReleaseNotesLoaded writes the current version after showing them.
        String lastAppVersion = sharedPreferences.getString("device_last_version", "no_version");
        if (!lastAppVersion.equals(Utils.getAppVersion())) {
            new ServerTasks.ReleaseNotesTask(this).execute();
        }
    }

    private void showUpdateDialog() {
        // The link is HTML for the update fragment and points at the server's download URL.
        String url = "<a href=\"" + AppState.currentAppInfo.getDownloadUrl() + "\">" + "اینجا" + "</a> ";
        // The message lists the installed and the available version, followed by two resource
        // strings joined by a newline.
        String message = String.format(new Locale("IR-fa"), "نسخه شما: %s \n نسخه موجود:%s \n", Utils.getAppVersion(), AppState.currentAppInfo.getVersion());
        message += getString(R.string.login_update_message);
        message += "\n" + getString(R.string.login_update_url_message);

        BasicDialogFragment dialog = new BasicDialogFragment();
        UpdateDialogFragment updateFragment = new UpdateDialogFragment();

        Bundle args = new Bundle();
        Bundle fragmentArgs = new Bundle();
        args.putString("dialog_title", getString(R.string.login_update_title));
        fragmentArgs.putString("message", message);
        fragmentArgs.putString("link", url);
        fragmentArgs.putInt("image_id", R.raw.update_warn);
        dialog.setArguments(args);
        updateFragment.setArguments(fragmentArgs);
        dialog.setContentFragment(updateFragment);
        // Setting this activity as listener lets the fragment call downloadUpdate.
        updateFragment.setListener(this);
        dialog.show(getSupportFragmentManager(), BasicDialogFragment.DIALOG_TAG);
    }

    @Override
    public void downloadUpdate() {
        // Runs ApkDownloadTask on the current download URL; progress appears in the dialog created
        // for id 1.
        new ApkDownloadTask().execute(AppState.currentAppInfo.getDownloadUrl());
    }

    private void fetchClientDetails(long branchId) {
        new ServerTasks.FetchClientDetailsTask(this, branchId).execute();
    }

    /**
     * Checks the name first and stops at the first empty field, so only one field shakes; both
     * values are trimmed only for this check.
     */
    private boolean validateInput() {
        String error = null;
        if (userNameInput.getText().toString().trim().length() == 0)
            error = getString(R.string.error_null_user_name);

        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            animationHelper.shake(userNameInput);
            return false;
        }
        if (passwordInput.getText().toString().trim().length() == 0)
            error = getString(R.string.error_null_password);

        if (error != null) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
            animationHelper.shake(passwordInput);
            return false;
        }
        return true;
    }

    private void authenticate(String userName, String oldPassword, String deviceId) {
        SharedPreferences sharedPreferences = this.getSharedPreferences("com.fadak.mobilebank", Context.MODE_PRIVATE);
        String savedUserName = sharedPreferences.getString("verified_user", null);
        // Skips confirmation only when the stored pair matches both the user name and the device
        // id the server returned; with "u1,dev9" stored, user "u1" on device "dev9" goes straight
        // to OpenSessionTask.
        if (savedUserName != null && savedUserName.split(",")[0].equals(userName) && savedUserName.split(",")[1].equals(deviceId)) {
            AppState.isVerified = true;
            AppState.setCustomerId(user.getCustomerId());
            new ServerTasks.OpenSessionTask(this, user).execute();
        } else {
            // Otherwise the user confirms through PasswordDialogFragment, which is given the name
            // and the password value returned by the server and has this activity as its listener.
            AppState.isVerified = false;
            BasicDialogFragment dialog = new BasicDialogFragment();
            PasswordDialogFragment confirmFragment = new PasswordDialogFragment();

            Bundle args = new Bundle();
            Bundle fragmentArgs = new Bundle();
            args.putString("dialog_title", getString(R.string.title_authenticate));
            fragmentArgs.putString("user_name", userName);
            fragmentArgs.putString("password", oldPassword);

            confirmFragment.setListener(this);
            dialog.setArguments(args);
            confirmFragment.setArguments(fragmentArgs);

            dialog.show(getSupportFragmentManager(), BasicDialogFragment.DIALOG_TAG);
            dialog.setContentFragment(confirmFragment);
        }
    }

    /**
     * Dialog callbacks that need no action on this screen.
     */
    @Override
    public void onDialogCancel() {
    }

    @Override
    public void onDialogDismiss() {
    }

    @Override
    public void onPermissionsLoaded() {
        try {
            // Missing permissions are raised as exceptions so that both checks share the catch
            // below, which shows the message as an error dialog.
            if (!PermissionManager.getInstance().hasBranchPermissions())
                throw new Exception(getString(R.string.error_loading_branch_permissions));
            if (!PermissionManager.getInstance().hasUserPermissions())
                throw new Exception(getString(R.string.error_loading_user_permissions));
            DialogHelper.hide(this);
            // Each granted service permission adds the same entry to its AppState collection
            // before MainActivity starts.
            if (PermissionManager.getInstance().hasPermission("ShetabServices"))
                AppState.shetabServices.add("fadak");
            if (PermissionManager.getInstance().hasPermission("TransferToShetabCard"))
                AppState.transferToShetabCards.add("fadak");
            Intent intent = new Intent(this, MainActivity.class);
            EventTracker.trackClick(R.id.btnAccount);
            startActivity(intent);

        } catch (Exception e) {
            ErrorDialogs.showMessage(this, e.getMessage(), false);
        }
    }

    @Override
    public void onVerified(boolean isVerified) {

        if (isVerified) {
            // Records "name,deviceId" so that the next login of this user on this device skips
            // confirmation in authenticate, and so that the remember box can restore the name.
            SharedPreferences sharedPreferences = this.getSharedPreferences("com.fadak.mobilebank", Context.MODE_PRIVATE);
            sharedPreferences.edit().putString("verified_user", user.getUserName() + "," + user.getDeviceId()).apply();
            AppState.userName = user.getUserName();
            AppState.password = user.getPassword();
            AppState.setCustomerId(user.getCustomerId());
            AppState.setBranchId(user.getBranchId());
            // After storing the user in AppState, loads the client details for the user's branch.
            fetchClientDetails(user.getBranchId());
        }

    }

    @Override
    public void onLoginResult(ServiceResult serviceResult, LoginResult result) {
        if (serviceResult.isSuccess()) {
            // On success the login result is stored, the session is loaded, and this activity is
            // registered as a PermissionManager listener before loading starts, so
            // onPermissionsLoaded can be called when the permissions arrive.
            AppState.setLoginResult(result);
            new ServerTasks.LoadSessionTask(this, result.getSessionId()).execute();
            PermissionManager.getInstance().addListener(this);
            // The waiting dialog is shown only while permissions are still loading;
            // onPermissionsLoaded hides it.
            if (AppState.isLoadingPermissions)
                DialogHelper.show(this, getString(R.string.waiting_user_permissions), 0);
            PermissionManager.getInstance().loadPermissions();
            PermissionManager.getInstance().refresh();

            return;
        }
        // On failure, any waiting dialog is hidden before the service error is shown.
        DialogHelper.hide(this);
        ErrorDialogs.showServiceError(this, serviceResult);
    }

    @Override
    public void onClientInfoRequested() {
        DialogHelper.show(this, getString(R.string.waiting_get_client_info), 0);
    }

    @Override
    public void onClientInfoResult(ServiceResult serviceResult) {
        // Hides the dialog shown by onClientInfoRequested, whether the call succeeded or not.
        DialogHelper.hide(this);
        if (serviceResult.isSuccess()) {
            // On success, copies the user into AppState and requests client details for the user's
            // branch.
            AppState.userName = user.getUserName();
            AppState.password = user.getPassword();
            AppState.setBranchId(user.getBranchId());
            fetchClientDetails(user.getBranchId());
        } else {
            ErrorDialogs.showServiceError(this, serviceResult);
        }
    }


    @Override
    public void onBranchInfoResult(ServiceResult serviceResult, AppInfo appInfo) {
        if (!serviceResult.isSuccess()) {
            ErrorDialogs.showServiceError(this, serviceResult);
        } else {
            // Stores the app info globally so that attemptLogin, the support button and onResume
            // can use it, then shows the website as a link.
            AppState.currentAppInfo = appInfo;
            String url = "<a href=\"" + appInfo.getWebsite() + "\">" + appInfo.getWebsite() + "</a> ";
            addressView.setText(Html.fromHtml(url));
            // LinkMovementMethod makes the anchor built by Html.fromHtml respond to taps.
            addressView.setMovementMethod(LinkMovementMethod.getInstance());
            // The update check runs only after app info is known.
            checkForUpdate();
        }
    }

    @Override
    public void showWaiting() {
        if (isResumed)
            DialogHelper.show(this, null, 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the remember box only while the name field has text; a null or empty value hides
        // it.
        if (s != null && !s.toString().equals("")) {
            rememberCheckBox.setVisibility(View.VISIBLE);
        } else {
            rememberCheckBox.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReleaseNotesLoaded(List<ReleaseNote> releaseNotes) {
        // A null or empty list returns before the version is stored, so a later start asks again.
        if (releaseNotes == null || releaseNotes.size() == 0) return;
        SharedPreferences sharedPreferences = getSharedPreferences("com.fadak.mobilebank", Context.MODE_PRIVATE);
        BasicDialogFragment dialog = new BasicDialogFragment();
        Fragment notesFragment = new ReleaseNotesFragment();

        Bundle args = new Bundle();
        Bundle fragmentArgs = new Bundle();
        args.putString("dialog_title", "تازه های نسخه 1.71.4000813.0");
        fragmentArgs.putBoolean("show_this_version", true);
        // Copies the list into an ArrayList, which putParcelableArrayList requires.
        fragmentArgs.putParcelableArrayList("release_notes", new ArrayList<>(releaseNotes));

        notesFragment.setArguments(fragmentArgs);
        dialog.setContentFragment(notesFragment);
        dialog.setArguments(args);

        // The current version is stored before the dialog shows, so these notes are not requested
        // again for this version.
        sharedPreferences.edit().putString("device_last_version", Utils.getAppVersion()).apply();
        dialog.show(getSupportFragmentManager(), BasicDialogFragment.DIALOG_TAG);
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.btn_finger:
                // The fingerprint dialog exists only on API 23 and above; on older versions the
                // tap does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    final FingerprintDialog dialog = new FingerprintDialog(this);
                    // On success, the saved credentials are filled in and login runs.
                    dialog.setOnSuccess(() -> fillCredentialsAndLogin(dialog));
                    dialog.show();
                }
                break;
            case R.id.btnAbout:
                intent = new Intent(this, AboutActivity.class);
                intent.putExtra("open_type", 0);
                break;
            case R.id.btnSupport:
                // Support needs app info; until it arrives, a toast asks the user to wait.
                if (AppState.currentAppInfo != null) {
                    intent = new Intent(this, SupportActivity.class);
                    intent.putExtra("open_type", 0);
                } else {
                    Toast.makeText(this, getString(R.string.waiting_branch_info), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // The fingerprint case and a missing app info leave intent null, so nothing is started.
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Downloads the update APK in the background, reports percent progress to the dialog with id
     * 1, and installs the file when done.
     */
    class ApkDownloadTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {

            try {
                URL url = new URL(params[0]);

                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                c.setRequestMethod("GET");
                // "identity" asks for an uncompressed body, so the content length matches the
                // bytes read, which the percentage relies on.
                c.setRequestProperty("Accept-Encoding", "identity");
                // Redirects are handled by hand below, so only 301, 302 and 303 lead to a second
                // request.
                c.setInstanceFollowRedirects(false);
                c.connect();
                int responseCode = c.getResponseCode();
                boolean redirect = false;
                // normally, 3xx is redirect
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                            || responseCode == HttpURLConnection.HTTP_MOVED_PERM
                            || responseCode == HttpURLConnection.HTTP_SEE_OTHER)
                        redirect = true;
                }

                // Follows at most one redirect: the Location header gives the new URL, and url is
                // updated so that the stream below reads from it.
                if (redirect) {

                    // get redirect url from "location" header field
                    String newDownloadUrl = c.getHeaderField("Location");

                    // open the new connection again
                    c.disconnect();
                    c = (HttpURLConnection) new URL(newDownloadUrl).openConnection();
                    c.setRequestMethod("GET");
                    c.setRequestProperty("Accept-Encoding", "identity");
                    c.connect();

                    url = new URL(newDownloadUrl);
                }
                // Any status other than 200 after the optional redirect falls through to return
                // false.
                if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int fileLength = c.getContentLength();
                    String PATH = getFilesDir() + "/download/";
                    File file = new File(PATH);
                    // mkdirs creates the download folder when it is missing.
                    file.mkdirs();

                    // Uses the same name pattern as installUpdate and onPostExecute, so both find
                    // this file.
                    String fileName = String.format(new Locale("en-US"), "/%s-%s.apk", "fadak", AppState.currentAppInfo.getVersion());
                    File outputFile = new File(file, fileName);
                    try (FileOutputStream fos = new FileOutputStream(outputFile);
                         InputStream is = new BufferedInputStream(url.openStream())) {
                        byte[] buffer = new byte[1024];
                        long total = 0;
                        int bytesRead = 0;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            total += bytesRead;
                            // Gives the percentage of the content length read so far; for a
                            // 2,048,000-byte file, 1,024,000 bytes read gives 50.
                            int percentage = (int) ((total * 100) / fileLength);
                            publishProgress("" + percentage);
                            fos.write(buffer, 0, bytesRead);
                        }

                        fos.flush();
                    }

                    return true;
                }
            } catch (Exception e) {
                // Any exception is logged and the method returns false, which onPostExecute
                // reports as a download error.
                Logger.error(e.getMessage());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Closes the progress dialog for id 1 before installing or reporting the error.
            dismissDialog(1);
            if (result) {
                String path = getFilesDir() + "/download/";
                String fileName = String.format(new Locale("en-US"), "/%s-%s.apk", "fadak", AppState.currentAppInfo.getVersion());
                File mFile = new File(path + fileName);
                Utils.installApk(getApplicationContext(), mFile, 0L);
            } else {
                ErrorDialogs.showDownloadError(LoginActivity.this, "دانلود فایل با مشکل مواجه شد.");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // The percentage string from publishProgress is parsed back into an int for the
            // dialog, whose maximum is 100.
            progressDialog.setProgress(Integer.parseInt(values[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // showDialog(1) leads to onCreateDialog, which creates progressDialog before any
            // progress update arrives.
            showDialog(1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.init();
        setContentView(R.layout.activity_login);
        // initializeDefaultSettings must run first: it sets the base URL and creates the helpers
        // that initializeComponents and FocusAnimationListener use.
        initializeDefaultSettings();
        initializeComponents();
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 1:
                // Id 1 is the download progress dialog; its horizontal bar from 0 to 100 matches
                // the percentages ApkDownloadTask publishes. Other ids return null.
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("در حال دانلود فایل بروزرسانی برنامه");
                progressDialog.setIndeterminate(false);
                progressDialog.setMax(100);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setCancelable(true);
                progressDialog.show();
                return progressDialog;
            default:
                return null;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saves helper state and marks the screen as not resumed, so showWaiting stops showing
        // dialogs.
        preferencesHelper.saveState();
        isResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs each requested permission with YES or NO according to its grant result.
        for (int i = 0; i < permissions.length; i++)
            Logger.debug(TAG, permissions[i] + "-->" + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "YES" : "NO"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Refreshes the website link when app info was already loaded, for example on an earlier
        // visit to this screen.
        if (AppState.currentAppInfo != null) {
            String url = "<a href=\"" + AppState.currentAppInfo.getWebsite() + "\">" + AppState.currentAppInfo.getWebsite() + "</a> ";
            addressView.setText(Html.fromHtml(url));
            addressView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The password is cleared each time the screen becomes visible again, while the user name
        // stays.
        passwordInput.setText(null);
        // Requests app info only while AppState holds none.
        if (AppState.currentAppInfo == null)
            new ServerTasks.FetchAppInfoTask(this).execute();
        // Logs the idle timeout and the display metrics for debugging.
        PreferencesHelper preferences = new PreferencesHelper(getApplicationContext());
        Logger.debug(TAG, "Application Idle time is: " + preferences.getIdleSeconds() + " seconds");

        Logger.debug("Display", "Density DPI:" + getResources().getDisplayMetrics().densityDpi);
        Logger.debug("Display", "X DPI:" + getResources().getDisplayMetrics().xdpi);
        Logger.debug("Display", "Y DPI:" + getResources().getDisplayMetrics().ydpi);
        Logger.debug("Display", "Size:" + getResources().getDisplayMetrics().widthPixels + "x" + getResources().getDisplayMetrics().heightPixels);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window flags are re-applied each time the window regains focus.
        if (hasFocus)
            Utils.applyWindowFlags(this);
    }

    @Override
    public void onAuthResult(ServiceResult result, User user) {
        DialogHelper.hide(this);
        if (result.isSuccess()) {
            // Keeps the server's User for authenticate and the later callbacks.
            this.user = user;
            authenticate(user.getUserName(), user.getPassword(), user.getDeviceId());
        } else {
            ErrorDialogs.showServiceError(this, result);
            // For error code -2, both input fields also shake.
            if (result.getErrorCode() == -2) {
                animationHelper.shake(userNameInput);
                animationHelper.shake(passwordInput);
            }
        }
    }

    @Override
    public void onContactsLoaded(List<Contact> contacts) {
        // A null list keeps the previous contacts; the waiting dialog is hidden either way.
        if (contacts != null)
            AppState.contacts = contacts;
        DialogHelper.hide(this);
    }

    /**
     * Plays the helper's focus-in or focus-out animation on the name and password fields; it reads
     * animationHelper, so it works only after initializeDefaultSettings has run.
     */
    public class FocusAnimationListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus)
                view.startAnimation(animationHelper.getFocusInAnimation());
            else
                view.startAnimation(animationHelper.getFocusOutAnimation());
        }
    }
}
