/*
 * Renders release notes as one TextView: an optional first line with the app version when
 * "show_this_version" is true, then one "• text" line per note from the "release_notes" argument,
 * which must be present. With the flag and two notes the text is the version, a newline, then two
 * bulleted lines each ending in a newline.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valdelix.models.ReleaseNote;
import com.valdelix.utilities.Utils;

public class ReleaseNotesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        StringBuilder text = new StringBuilder(getArguments().getBoolean("show_this_version") ? Utils.getAppVersion() + "\n" : "");
        for (ReleaseNote note : getArguments().<ReleaseNote>getParcelableArrayList("release_notes"))
            text.append("• ").append(note.getText()).append('\n');
        TextView view = new TextView(getContext());
        view.setText(text);
        return view;
    }
}
