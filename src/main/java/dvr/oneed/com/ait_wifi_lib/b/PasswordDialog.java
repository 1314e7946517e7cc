package dvr.oneed.com.ait_wifi_lib.b;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The modal dialog shown while the phone joins the recorder's Wi-Fi: a spinner with the title as
 * its message.
 * Cancelling it (back key) calls the CancelListener.
 */
public class PasswordDialog extends ProgressDialog {

    public interface CancelListener {
        void onCancel();
    }

    public PasswordDialog(Context context, String title, final CancelListener cancelListener) {
        super(context);
        setMessage(title);
        // Touching outside does not cancel, so only the back key reaches the CancelListener.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With a null listener, cancelling only closes the dialog.
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }
}
