/*
 * Global static state read and written by screens, fragments and server tasks; values persist
 * until overwritten, which is why the tests reset them.
 */
package com.valdelix.utilities;

import com.valdelix.models.AppInfo;
import com.valdelix.models.Contact;
import com.valdelix.models.LoginResult;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppState {
    /**
     * Null until app info is loaded; SupportActivity dereferences it directly.
     */
    public static AppInfo currentAppInfo;
    /**
     * Set by PermissionManager while a permissions load runs and checked by its refresh.
     */
    public static boolean isLoadingPermissions;
    public static boolean isVerified;
    public static String userName;
    public static String password;
    public static List<Contact> contacts;
    /**
     * Final, so everyone shares these same instances; iteration follows insertion order.
     */
    public static final Set<String> shetabServices = new LinkedHashSet<>();
    public static final Set<String> transferToShetabCards = new LinkedHashSet<>();
    /**
     * Read by FetchClientDetailsTask when it is constructed, so it must be set before that.
     */
    private static long customerId;
    private static long branchId;
    private static LoginResult loginResult;

    public static long getCustomerId() {
        return customerId;
    }

    public static void setCustomerId(long id) {
        customerId = id;
    }

    public static void setBranchId(long id) {
        branchId = id;
    }

    public static LoginResult getLoginResult() {
        return loginResult;
    }

    public static void setLoginResult(LoginResult result) {
        loginResult = result;
    }
}
