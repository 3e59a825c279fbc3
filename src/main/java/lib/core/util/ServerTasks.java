/*
 * Runs each server call as an AsyncTask: CallTask.doInBackground builds a GET URL from
 * ServerConfig.baseUrl, a path and name/value pairs, reads the whole reply as JSON into a
 * ServiceResult, and each subclass's onPostExecute turns that result into model objects on the
 * main thread and hands them to its listener. Any failure in the request becomes a result with
 * errorCode -1, success false and empty data, so listeners still get their callback.
 * LoadPermissionsTask writes into lists owned by its caller.
 */
package lib.core.util;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.valdelix.models.AppInfo;
import com.valdelix.models.Contact;
import com.valdelix.models.LoginResult;
import com.valdelix.models.ReleaseNote;
import com.valdelix.models.ServiceResult;
import com.valdelix.models.User;
import com.valdelix.utilities.AppState;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

public class ServerTasks {

    public interface BranchInfoListener {
        void onBranchInfoResult(ServiceResult serviceResult, AppInfo appInfo);

        void onReleaseNotesLoaded(List<ReleaseNote> releaseNotes);
    }

    public interface LoginListener {
        void showWaiting();

        void onAuthResult(ServiceResult result, User user);

        void onLoginResult(ServiceResult serviceResult, LoginResult result);
    }

    public interface ClientInfoListener {
        void onClientInfoRequested();

        void onClientInfoResult(ServiceResult serviceResult);
    }

    public interface ContactsListener {
        void onContactsLoaded(List<Contact> contacts);
    }

    public interface VerificationListener {
        void onVerified(boolean isVerified);
    }

    public interface PermissionsListener {
        void onPermissionsLoaded();
    }

    /**
     * A null array gives an empty list, so a missing key in a reply never throws here; non-string
     * items become their string form.
     */
    static List<String> strings(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++)
            list.add(array.optString(i));
        return list;
    }

    /**
     * Each task instance can be executed only once, as with any AsyncTask.
     */
    abstract static class CallTask<L> extends AsyncTask<Void, Void, ServiceResult> {
        final L listener;
        private final String path;
        /**
         * Alternating names and values: index 0 is a name, 1 its value, and so on.
         */
        private final Object[] params;

        CallTask(L listener, String path, Object... params) {
            this.listener = listener;
            this.path = path;
            this.params = params;
        }

        // sends the name and value pairs to base URL + path and reads the JSON reply
        @Override
        protected ServiceResult doInBackground(Void... args) {
            try {
                StringBuilder query = new StringBuilder(ServerConfig.baseUrl).append(path);
                // Names go in raw and values URL-encoded: path "verify" with user ali, token t,
                // code 4321 gives baseUrl + "verify?user=ali&token=t&code=4321". An odd count of
                // params throws and ends in the error result.
                for (int i = 0; i < params.length; i += 2)
                    query.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(String.valueOf(params[i + 1]), "UTF-8"));
                // The \\A delimiter makes the Scanner return the whole stream as one token; an
                // empty body throws and falls to the catch.
                return new ServiceResult(new JSONObject(new Scanner(new URL(query.toString()).openStream(), "UTF-8").useDelimiter("\\A").next()));
            } catch (Exception e) {
                Logger.error(e.getMessage());
                // Built from a map without success or data keys, so isSuccess is false and getData
                // returns an empty object.
                return new ServiceResult(new JSONObject(Map.of("errorCode", -1, "message", "ارتباط با سرور برقرار نشد")));
            }
        }
    }

    public static class FetchAppInfoTask extends CallTask<BranchInfoListener> {
        public FetchAppInfoTask(BranchInfoListener listener) {
            super(listener, "appinfo");
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            // AppInfo is built even for a failed call, from empty data, so its getters return
            // blanks; the listener has to check the ServiceResult.
            listener.onBranchInfoResult(result, new AppInfo(result.getData()));
        }
    }

    public static class ReleaseNotesTask extends CallTask<BranchInfoListener> {
        public ReleaseNotesTask(BranchInfoListener listener) {
            super(listener, "releasenotes");
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            List<ReleaseNote> notes = new ArrayList<>();
            // Each string in data.notes becomes one ReleaseNote; a missing array still delivers an
            // empty list.
            for (String text : strings(result.getData().optJSONArray("notes")))
                notes.add(new ReleaseNote(text));
            listener.onReleaseNotesLoaded(notes);
        }
    }

    public static class AuthenticateTask extends CallTask<LoginListener> {
        private final User user;

        public AuthenticateTask(LoginListener listener, User user) {
            super(listener, "authenticate", "user", user.getUserName(), "token", user.getPassword());
            this.user = user;
        }

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the main thread before the request starts.
            listener.showWaiting();
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            if (result.isSuccess()) {
                // Ids and device id are filled only on success, but the same user object goes back
                // either way.
                user.setCustomerId(result.getData().optLong("customerId"));
                user.setBranchId(result.getData().optLong("branchId"));
                // The listener is cast to Context to reach the content resolver, so it must be a
                // Context such as an Activity or this throws ClassCastException.
                user.setDeviceId(Settings.Secure.getString(((Context) listener).getContentResolver(), Settings.Secure.ANDROID_ID));
            }
            listener.onAuthResult(result, user);
        }
    }

    public static class OpenSessionTask extends CallTask<LoginListener> {
        public OpenSessionTask(LoginListener listener, User user) {
            super(listener, "session/open", "user", user.getUserName(), "token", user.getPassword());
        }

        @Override
        protected void onPreExecute() {
            listener.showWaiting();
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            // On failure optString yields an empty session id, still wrapped in a LoginResult.
            listener.onLoginResult(result, new LoginResult(result.getData().optString("sessionId")));
        }
    }

    public static class LoadSessionTask extends CallTask<ClientInfoListener> {
        public LoadSessionTask(ClientInfoListener listener, String sessionId) {
            super(listener, "session", "session", sessionId);
        }

        @Override
        protected void onPreExecute() {
            listener.onClientInfoRequested();
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            listener.onClientInfoResult(result);
        }
    }

    public static class FetchClientDetailsTask extends CallTask<ContactsListener> {
        public FetchClientDetailsTask(ContactsListener listener, long branchId) {
            // The customer id is read from AppState now, when the task is built, not when it runs.
            super(listener, "contacts", "customer", AppState.getCustomerId(), "branch", branchId);
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            List<Contact> contacts = new ArrayList<>();
            for (String name : strings(result.getData().optJSONArray("contacts")))
                contacts.add(new Contact(name));
            // Null signals failure to the listener; a successful reply without contacts gives an
            // empty list.
            listener.onContactsLoaded(result.isSuccess() ? contacts : null);
        }
    }

    public static class VerifyTask extends CallTask<VerificationListener> {
        public VerifyTask(VerificationListener listener, String userName, String password, String code) {
            super(listener, "verify", "user", userName, "token", password, "code", code);
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            // Only the success flag reaches the listener; the error code and message are dropped.
            listener.onVerified(result.isSuccess());
        }
    }

    public static class LoadPermissionsTask extends CallTask<PermissionsListener> {
        private final List<String> branchPermissions;
        private final List<String> userPermissions;

        public LoadPermissionsTask(PermissionsListener listener, String sessionId, List<String> branchPermissions, List<String> userPermissions) {
            super(listener, "permissions", "session", sessionId);
            this.branchPermissions = branchPermissions;
            this.userPermissions = userPermissions;
        }

        @Override
        protected void onPostExecute(ServiceResult result) {
            // Appends rather than replaces, so the caller clears the lists first; on failure
            // nothing is added but the listener is still called.
            branchPermissions.addAll(strings(result.getData().optJSONArray("branch")));
            userPermissions.addAll(strings(result.getData().optJSONArray("user")));
            listener.onPermissionsLoaded();
        }
    }
}
