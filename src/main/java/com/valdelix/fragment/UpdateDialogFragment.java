/*
 * Update prompt content: a vertical layout holding, in this order, an image from the "image_id"
 * resource argument, the "message" text followed by the "link" argument parsed as HTML, and a
 * download button that calls Listener.downloadUpdate. setListener must be called before the button
 * is pressed.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class UpdateDialogFragment extends Fragment {
    private Listener listener;

    public interface Listener {
        void downloadUpdate();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(getContext());
        image.setImageResource(getArguments().getInt("image_id"));
        TextView message = new TextView(getContext());
        message.setText(getArguments().getString("message") + "\n");
        // Only the link part is parsed as HTML; the message and newline before it stay plain text.
        message.append(Html.fromHtml(getArguments().getString("link")));
        // Without LinkMovementMethod the parsed links would render but not respond to taps.
        message.setMovementMethod(LinkMovementMethod.getInstance());
        Button download = new Button(getContext());
        download.setText("دانلود");
        download.setOnClickListener(v -> listener.downloadUpdate());
        layout.addView(image);
        layout.addView(message);
        layout.addView(download);
        return layout;
    }
}
