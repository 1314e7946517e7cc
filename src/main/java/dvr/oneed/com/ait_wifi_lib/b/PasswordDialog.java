package dvr.oneed.com.ait_wifi_lib.b;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

/**
 * The modal dialog shown while the phone joins the recorder's Wi-Fi: a title and a spinner.
 * Cancelling it (back key) calls the CancelListener.
 */
public class PasswordDialog extends Dialog {

    public interface CancelListener {
        void onCancel();
    }

    public PasswordDialog(Context context, String title, final CancelListener cancelListener) {
        super(context);
        setTitle(title);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }
}
