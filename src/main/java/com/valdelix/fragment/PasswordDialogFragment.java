/*
 * Content for a dialog that asks for a one-time verification code: confirm sends the "user_name"
 * and "password" arguments with the trimmed code as a VerifyTask, and the reply comes back through
 * onVerified. It must sit inside a DialogFragment parent, since dismissal closes that parent, and
 * setListener must be called before any button is pressed. The listener hears every verification
 * outcome, plus cancel and dismiss notifications.
 */
package com.valdelix.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import lib.core.util.ServerTasks;

public class PasswordDialogFragment extends Fragment implements ServerTasks.VerificationListener {
    private Listener listener;
    private EditText codeInput;

    public interface Listener extends ServerTasks.VerificationListener {
        void onDialogCancel();

        void onDialogDismiss();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        codeInput = new EditText(getContext());
        codeInput.setHint("کد تایید");
        Button confirm = new Button(getContext());
        confirm.setText("تایید");
        confirm.setOnClickListener(v -> new ServerTasks.VerifyTask(this, getArguments().getString("user_name"),
                getArguments().getString("password"), codeInput.getText().toString().trim()).execute());
        Button cancel = new Button(getContext());
        cancel.setText("انصراف");
        cancel.setOnClickListener(v -> {
            // Cancel reports onDialogCancel first, then dismiss adds onDialogDismiss, so the
            // listener sees both in that order.
            listener.onDialogCancel();
            dismiss();
        });
        layout.addView(codeInput);
        layout.addView(confirm);
        layout.addView(cancel);
        return layout;
    }

    @Override
    public void onVerified(boolean isVerified) {
        // The listener is told first in both cases; on success the dialog then closes, on failure
        // it stays open with an error on the code field so the user can try again.
        listener.onVerified(isVerified);
        if (isVerified)
            dismiss();
        else
            codeInput.setError("کد تایید اشتباه است");
    }

    private void dismiss() {
        ((DialogFragment) getParentFragment()).dismiss();
        listener.onDialogDismiss();
    }
}
