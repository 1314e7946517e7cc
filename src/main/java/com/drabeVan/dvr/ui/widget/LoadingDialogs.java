package com.drabeVan.dvr.ui.widget;

import android.app.Dialog;
import android.content.Context;

/** Makes the app's loading dialog: a spinner with a message and no buttons. */
public class LoadingDialogs {

    public static Dialog create(Context context, String message, boolean cancelOnTouchOutside) {
        // No title and no listener, so a cancel notifies nothing. A null message shows the help
        // text.
        Dialog dialog = new ConfirmDialog(context, null, message, ConfirmDialog.TYPE_LOADING, null);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        return dialog;
    }
}
