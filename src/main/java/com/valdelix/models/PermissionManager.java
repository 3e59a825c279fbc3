/*
 * Process-wide singleton that loads branch and user permission names for the current session and
 * tells registered listeners when they are ready. loadPermissions marks loading in AppState,
 * empties both lists and hands them to a LoadPermissionsTask that fills them in place; its
 * completion clears the flag and notifies listeners.
 */
package com.valdelix.models;

import com.valdelix.utilities.AppState;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lib.core.util.ServerTasks;

public class PermissionManager implements ServerTasks.PermissionsListener {
    private static final PermissionManager instance = new PermissionManager();

    /**
     * Listeners are called in registration order, and adding the same one twice has no effect.
     */
    private final Set<Listener> listeners = new LinkedHashSet<>();
    private final List<String> branchPermissions = new ArrayList<>();
    private final List<String> userPermissions = new ArrayList<>();

    public interface Listener {
        void onPermissionsLoaded();
    }

    public static PermissionManager getInstance() {
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Needs a login result in AppState, since its session id is read here.
     */
    public void loadPermissions() {
        AppState.isLoadingPermissions = true;
        branchPermissions.clear();
        userPermissions.clear();
        new ServerTasks.LoadPermissionsTask(this, AppState.getLoginResult().getSessionId(), branchPermissions, userPermissions).execute();
    }

    public void refresh() {
        // While a load runs this is a no-op; that load notifies listeners when it finishes, so
        // none sees half-filled lists.
        if (AppState.isLoadingPermissions)
            return;
        for (Listener listener : listeners)
            listener.onPermissionsLoaded();
    }

    @Override
    public void onPermissionsLoaded() {
        AppState.isLoadingPermissions = false;
        refresh();
    }

    public boolean hasBranchPermissions() {
        return !branchPermissions.isEmpty();
    }

    public boolean hasUserPermissions() {
        return !userPermissions.isEmpty();
    }

    /**
     * Only user permissions are searched; branch permissions are only tested for emptiness.
     */
    public boolean hasPermission(String name) {
        return userPermissions.contains(name);
    }
}
