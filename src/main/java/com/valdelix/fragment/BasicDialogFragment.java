/*
 * Generic dialog shell: it sets the dialog title from the "dialog_title" argument, creates an
 * empty FrameLayout with a generated id, and adds the fragment given to setContentFragment into
 * that frame through the child fragment manager. setContentFragment must be called before the
 * dialog is shown.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

public class BasicDialogFragment extends DialogFragment {
    public static final String DIALOG_TAG = "basic_dialog";

    private Fragment contentFragment;

    public void setContentFragment(Fragment fragment) {
        contentFragment = fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getArguments().getString("dialog_title"));
        FrameLayout content = new FrameLayout(getContext());
        content.setId(View.generateViewId());
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // On recreation the child fragment manager restores the earlier content itself, and adding
        // again would put a second copy in the frame.
        if (savedInstanceState == null)
            getChildFragmentManager().beginTransaction().add(view.getId(), contentFragment).commit();
    }
}
