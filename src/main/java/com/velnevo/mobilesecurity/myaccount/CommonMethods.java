/*
 * Keeps at most one progress dialog in a static field. Showing a new one first dismisses the
 * previous one, and hiding dismisses and clears it.
 */
package com.velnevo.mobilesecurity.myaccount;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.velnevo.mobilesecurity.R;

/**
 * One progress dialog at a time, shown with a message and dismissed by hideProgressDialog.
 */
public class CommonMethods {
    /**
     * Holds the dialog, and so its context, until hideProgressDialog or the next show call.
     */
    private static Dialog progressDialog;

    public static void showProgressDialog(Context context, String message) {
        hideProgressDialog();
        progressDialog = new Dialog(context);
        progressDialog.setContentView(R.layout.material_custom_progress_dialog);
        ((TextView) progressDialog.findViewById(R.id.tv_success)).setText(message);
        progressDialog.show();
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
