/*
 * Shows the hard-coded app version string from Utils as this screen's only content, in a TextView.
 */
package com.valdelix.activities;

import android.os.Bundle;

import com.valdelix.utilities.Utils;

public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentText(Utils.getAppVersion());
    }
}
