/*
 * Base for the app's screens; setContentText replaces the whole content view with a single
 * TextView holding the given text.
 */
package com.valdelix.activities;

import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

public abstract class BaseActivity extends FragmentActivity {

    protected void setContentText(CharSequence text) {
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }
}
