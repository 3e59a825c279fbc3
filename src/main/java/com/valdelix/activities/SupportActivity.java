/*
 * Shows the website from the loaded app info as its only text, so AppState.currentAppInfo must be
 * non-null when it is created.
 */
package com.valdelix.activities;

import android.os.Bundle;

import com.valdelix.utilities.AppState;

public class SupportActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentText(AppState.currentAppInfo.getWebsite());
    }
}
