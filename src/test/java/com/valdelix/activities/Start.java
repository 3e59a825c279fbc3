/*
 * Opens the activity under test through open(null), then prints its title, the build-version and
 * address label texts, and the "dialog_title" argument of any fragment found under the dialog tag,
 * or "none".
 */
package com.valdelix.activities;

import androidx.fragment.app.Fragment;

import com.fadak.mobilebank.R;
import com.valdelix.fragment.BasicDialogFragment;

import org.junit.Test;

public class Start extends LoginActivityTest {

    @Test
    public void start() {
        open(null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(BasicDialogFragment.DIALOG_TAG);
        System.out.println("title: " + activity.getTitle() + "\nbuild version: " + text(view(R.id.txtBuildVersion))
                + "\nwebsite: " + text(view(R.id.lblAddress)) + "\ndialog: "
                + (dialog == null ? "none" : dialog.getArguments().getString("dialog_title")));
    }
}
