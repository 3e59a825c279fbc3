/*
 * Robolectric tests that drive the sign-in screen against a test server, covering app info and
 * release notes, forced updates, sign-in success and failures, device verification, the remembered
 * user name, fingerprint sign-in and links to other screens. setUp clears static AppState, fixes
 * the device id and runs AsyncTask work inline, so each test acts and then idles the main looper
 * to see results. Tests seed the shared preferences before open to choose the starting state, such
 * as the stored verified user.
 */
package com.valdelix.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.content.*;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.*;
import android.widget.TextView;

import androidx.fragment.app.*;

import com.fadak.mobilebank.R;
import com.valdelix.fragment.*;
import com.valdelix.utilities.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.nio.file.*;
import java.util.*;

import bank.BankServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Same preferences file PreferencesHelper uses, so values written here are what the screen
     * reads.
     */
    private final SharedPreferences preferences = context.getSharedPreferences("com.fadak.mobilebank", 0);
    private BankServer server;
    private ActivityController<LoginActivity> controller;
    LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        // AppState is static and would otherwise carry one test's app info and login into the
        // next.
        AppState.currentAppInfo = null;
        AppState.setLoginResult(null);
        // Matches the ",device-1" suffix the tests store in verified_user; AuthenticateTask reads
        // this id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Runs each AsyncTask's background work inline on the calling thread; main-thread
        // callbacks still wait for idleMainLooper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Listens on the port of the app's configured URL so the screen's requests reach it.
        server = new BankServer(Uri.parse(context.getString(R.string.url)).getPort());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void open(String verifiedUser) {
        // commit writes synchronously before the activity is built; a null value removes the key.
        preferences.edit().putString("verified_user", verifiedUser).commit();
        // setup drives the activity through create, start and resume; the idle then runs work it
        // posted.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        idleMainLooper();
    }

    private void signIn(String userName, String password) {
        type(view(R.id.txtUserName), userName);
        type(view(R.id.txtPassword), password);
        // Calls the sign-in handler directly with a null view, then idles so server replies are
        // delivered.
        activity.btnLogin_Click(null);
        idleMainLooper();
    }

    private void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    private void click(View view) {
        view.performClick();
        idleMainLooper();
    }

    View view(int id) {
        return activity.findViewById(id);
    }

    String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Message of the latest alert dialog; fails with NullPointerException if none was shown.
     */
    private String error() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private List<String> started() {
        List<String> started = new ArrayList<>();
        // Draining also empties the queue, which is why tests call started() alone to discard
        // earlier launches; inserting at index 0 reverses the order the intents come back in, and
        // only the simple class name is kept.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null)
                started.add(0, intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        return started;
    }

    Fragment dialogContent() {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.DIALOG_TAG);
        // First child fragment of the tagged dialog, the content BasicDialogFragment placed in its
        // frame; null when no such dialog exists.
        return dialog == null ? null : dialog.getChildFragmentManager().getFragments().get(0);
    }

    private View child(Fragment fragment, int index) {
        // Index is the position in the content's root layout, e.g. 0 the code field and 1 confirm
        // in the code content, 2 the download button in the update content.
        return ((ViewGroup) fragment.getView()).getChildAt(index);
    }

    @Test
    public void signInScreenOpens() {
        // With no verified user the screen requests four permissions, hides the fingerprint button
        // and opens the new-features screen.
        open(null);
        assertEquals("ورود", activity.getTitle());
        assertEquals("1.71.4000813.0", text(view(R.id.txtBuildVersion)));
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        assertEquals(View.GONE, view(R.id.btn_finger).getVisibility());
        assertEquals(List.of("NewFeaturesActivity"), started());
    }

    @Test
    public void appInfoShowsWebsiteAndReleaseNotesOnce() {
        open(null);
        // The notes appear with the version line first, in ReleaseNotesFragment's bullet format; a
        // second open in the same test shows no dialog.
        assertEquals("https://www.bank.example ", text(view(R.id.lblAddress)));
        assertEquals("1.71.4000813.0\n• ورود با اثر انگشت\n• تایید دستگاه با کد یکبار مصرف\n", text(dialogContent().getView()));
        AppState.currentAppInfo = null;
        open(null);
        assertNull(dialogContent());
    }

    @Test
    public void newerVersionStopsSignInAndInstallsUpdate() throws Exception {
        // Version 1.72 beats 1.71.4000813.0 at the second segment, 71 < 72, and is forced, so
        // sign-in yields no session.
        server.data.setProperty("version", "1.72");
        server.data.setProperty("forceUpdate", "true");
        open("ali,device-1");
        signIn("ali", "1234");
        assertNull(AppState.getLoginResult());
        // Child 2 of the update content is the download button; it saves the APK under
        // files/download and starts the installer.
        click(child(dialogContent(), 2));
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("mobile bank update package", Files.readString(Paths.get(context.getFilesDir() + "/download/fadak-1.72.apk")));
        click(view(R.id.btnInstall));
        assertEquals(installer.getData(), shadowOf(activity).getNextStartedActivity().getData());
        AppState.currentAppInfo = null;
        // Passes as long as this click does not throw while app info is null.
        click(view(R.id.btnInstall));
    }

    @Test
    public void verifiedDeviceSignsInToMainScreen() {
        open("ali,device-1");
        // Clears launches from opening so only the sign-in launch is checked.
        started();
        // The password is typed in Persian digits and sign-in is still expected to reach the main
        // screen.
        signIn("ali", "۱۲۳۴");
        assertEquals(List.of("MainActivity"), started());
        // The session id is checked only by its length.
        assertEquals(36, AppState.getLoginResult().getSessionId().length());
        assertEquals("مریم کریمی", AppState.contacts.get(1).getName());
        assertTrue(AppState.transferToShetabCards.contains("fadak"));
    }

    @Test
    public void signInErrorsStartNothing() {
        open("sara,device-1");
        started();
        // Each case is read from the latest toast or alert, and the last assertion shows none of
        // them launched a screen.
        signIn("", "1234");
        assertEquals(context.getString(R.string.error_null_user_name), getTextOfLatestToast());
        // A single space is expected to count as an empty password.
        signIn("ali", " ");
        assertEquals(context.getString(R.string.error_null_password), getTextOfLatestToast());
        idleMainLooper();
        signIn("ali", "9999");
        assertEquals("نام کاربری یا رمز عبور اشتباه است", error());
        signIn("sara", "5678");
        assertEquals(context.getString(R.string.error_loading_branch_permissions), error());
        // reza is stored as the verified user on this device before signing in.
        preferences.edit().putString("verified_user", "reza,device-1").commit();
        signIn("reza", "1111");
        assertEquals(context.getString(R.string.error_loading_user_permissions), error());
        assertEquals(List.of(), started());
    }

    @Test
    public void newDeviceIsVerifiedByItsOneTimeCode() {
        open(null);
        // A device not yet verified gets the code content; 1111 is rejected and 4321 accepted.
        signIn("ali", "1234");
        Fragment codeDialog = dialogContent();
        type(child(codeDialog, 0), "1111");
        click(child(codeDialog, 1));
        assertNull(preferences.getString("verified_user", null));
        type(child(codeDialog, 0), "4321");
        click(child(codeDialog, 1));
        assertEquals("ali,device-1", preferences.getString("verified_user", null));
        assertEquals(2, AppState.contacts.size());
        // Success detaches the code content from its dialog.
        assertFalse(codeDialog.isAdded());
    }

    @Test
    public void rememberedUserNameIsFilledInNextTime() {
        open("ali,device-1");
        type(view(R.id.txtUserName), "ali");
        // The user name is expected back after the activity is destroyed and opened again.
        click(view(R.id.chk_remember));
        assertEquals("نام کاربری را به یاد دارم", text(view(R.id.chk_remember)));
        controller.pause().stop().destroy();
        open("ali,device-1");
        assertEquals("ali", text(view(R.id.txtUserName)));
    }

    @Test
    public void recognisedFingerSignsIn() {
        // A shadowed sensor with hardware and one enrolled finger, plus saved credentials, meets
        // every condition of isFingerprintAvailable.
        ShadowFingerprintManager reader = Shadow.extract(context.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        preferences.edit().putString("saved_user_name", "ali").putString("saved_password", "1234").commit();
        open("ali,device-1");
        started();
        click(view(R.id.btn_finger));
        // Simulates a recognised finger for the authentication started by the click.
        reader.authenticationSucceeds();
        idleMainLooper();
        assertEquals(List.of("MainActivity"), started());
    }

    @Test
    public void otherScreensOpen() {
        open(null);
        started();
        click(view(R.id.btnAbout));
        activity.btnRecovery_Click(null);
        assertEquals(List.of("AboutActivity", "RecoveryPasswordActivity"), started());
        click(view(R.id.btnSupport));
        assertEquals(List.of("SupportActivity"), started());
        // Built directly; its only content child is the website TextView set by setContentText.
        View support = Robolectric.buildActivity(SupportActivity.class).setup().get().findViewById(android.R.id.content);
        assertEquals("https://www.bank.example", text(((ViewGroup) support).getChildAt(0)));
        AppState.currentAppInfo = null;
        // Without app info the support button is expected to show the waiting toast.
        click(view(R.id.btnSupport));
        assertEquals(context.getString(R.string.waiting_branch_info), getTextOfLatestToast());
    }

    @Test
    public void updateIsAvailableOnlyForANewerVersion() {
        // Worked cases: 9 < 10 in the second segment; a missing last segment equals 0; 70 < 71
        // makes the latest older.
        assertTrue(Utils.isUpdateAvailable("1.9", "1.10.0.1"));
        assertFalse(Utils.isUpdateAvailable("1.71.4000813.0", "1.71.4000813"));
        assertFalse(Utils.isUpdateAvailable("1.71.4000813.0", "1.70.9999999.9"));
    }
}
