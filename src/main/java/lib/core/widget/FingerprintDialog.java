/*
 * Dialog that starts fingerprint authentication when shown and cancels it when dismissed, through
 * one shared CancellationSignal. A recognised finger calls the OnSuccessListener, which must be
 * set beforehand; an unrecognised one changes the title and keeps listening.
 */
package lib.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

public class FingerprintDialog extends Dialog {
    private final CancellationSignal cancellationSignal = new CancellationSignal();
    private OnSuccessListener onSuccess;

    public interface OnSuccessListener {
        void onSuccess();
    }

    public FingerprintDialog(Context context) {
        super(context);
        setTitle("انگشت خود را روی حسگر قرار دهید");
        // Cancelling on dismiss stops the sensor from listening after the dialog closes.
        setOnDismissListener(dialog -> cancellationSignal.cancel());
    }

    public void setOnSuccess(OnSuccessListener listener) {
        onSuccess = listener;
    }

    @Override
    public void show() {
        super.show();
        // No crypto object is bound, so success only confirms an enrolled finger.
        getContext().getSystemService(FingerprintManager.class).authenticate(null, cancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        onSuccess.onSuccess();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        setTitle("اثر انگشت شناخته نشد، دوباره تلاش کنید");
                    }
                }, null);
    }
}
