/*
 * One layout serves two forms: a message dialog whose int type can show a spinner or hide the
 * cancel button, and a password form for a single network. Both constructors run init, which wires
 * both buttons and the cancel listener. Each constructor sets just one of the two listeners. Every
 * button press first dismisses the dialog and then reports through that listener. Cancelling by
 * the back key or an outside touch also reports onCancel, just as the cancel button does.
 */
package com.drabeVan.dvr.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.drabeVan.dvr.R;

/**
 * The app's dialog. By type: 1 a yes/no prompt, 5 a loading message with no buttons, 7 the
 * rescan prompt, 11 the add-device help, 12 the Bluetooth prompt; the SSID form asks for the
 * password of a recorder network. A button closes the dialog, then calls the listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Other types get both buttons and, when no message is given, the help text.
     */
    public static final int TYPE_LOADING = 5;
    public static final int TYPE_SCAN = 7;
    public static final int TYPE_HELP = 11;

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    public interface SelectListener {
        void onSelect(String ssid, String pwd);

        void onCancel();
    }

    private ConfirmDialogListener confirmListener;
    private SelectListener selectListener;
    private TextView messageText;
    private EditText passwordEdit;
    private TextView confirmButton;
    private TextView cancelButton;
    private String ssid;

    public ConfirmDialog(Context context, String title, String message, int type, ConfirmDialogListener listener) {
        super(context);
        confirmListener = listener;
        init(title);
        if (message == null) {
            // For example, type 7 with a null message shows dialog_scan_msg, and type 1 with a
            // null message shows dialog_help_msg.
            message = context.getString(type == TYPE_SCAN ? R.string.dialog_scan_msg : R.string.dialog_help_msg);
        }
        messageText.setText(message);
        if (type == TYPE_LOADING) {
            // With the whole button row hidden, a loading dialog closes only by cancelling or by
            // code.
            findViewById(R.id.pb_dialog).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dialog_buttons).setVisibility(View.GONE);
        } else if (type == TYPE_HELP) {
            cancelButton.setVisibility(View.GONE);
        }
    }

    /** The form that asks for the password of the network set with setTarget. */
    public ConfirmDialog(Context context, String title, boolean cancelable, SelectListener listener) {
        super(context);
        selectListener = listener;
        init(title);
        passwordEdit.setVisibility(View.VISIBLE);
        // When this is false, neither the back key nor an outside touch closes the form.
        setCancelable(cancelable);
    }

    private void init(String title) {
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        TextView titleText = (TextView) findViewById(R.id.tv_dialog_title);
        if (title != null) {
            titleText.setText(title);
            titleText.setVisibility(View.VISIBLE);
        }
        messageText = (TextView) findViewById(R.id.tv_dialog_message);
        passwordEdit = (EditText) findViewById(R.id.et_dialog_pwd);
        confirmButton = (TextView) findViewById(R.id.btn_dialog_confirm);
        cancelButton = (TextView) findViewById(R.id.btn_dialog_cancel);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // dismiss() does not fire this listener, so a button press never reports twice.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
    }

    public void setMessage(String message) {
        messageText.setText(message);
    }

    public void setButtonTexts(String confirmText, String cancelText) {
        confirmButton.setText(confirmText);
        cancelButton.setText(cancelText);
    }

    /** Sets the network the form asks for; isResetPwd clears the password typed before. */
    public void setTarget(String ssid, boolean isResetPwd) {
        this.ssid = ssid;
        // The message line shows the network name.
        messageText.setText(ssid);
        if (isResetPwd) {
            passwordEdit.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener runs, so a listener that shows this dialog
        // again is not undone by a later dismiss.
        dismiss();
        if (v.getId() == R.id.btn_dialog_confirm) {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            } else if (selectListener != null) {
                selectListener.onSelect(ssid, passwordEdit.getText().toString());
            }
        } else {
            notifyCancel();
        }
    }

    /**
     * The message listener wins if both are set; with neither set, as for a loading dialog with a
     * null listener, nothing is reported.
     */
    private void notifyCancel() {
        if (confirmListener != null) {
            confirmListener.onCancel();
        } else if (selectListener != null) {
            selectListener.onCancel();
        }
    }
}
