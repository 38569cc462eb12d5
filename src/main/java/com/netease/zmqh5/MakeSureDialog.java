/*
 * Wraps one AlertDialog built in the constructor. Buttons with non-null text forward clicks to a
 * listener, and show(true) or show(false) shows or dismisses that same dialog.
 */
package com.netease.zmqh5;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with up to two buttons in an AlertDialog; a null button text means no such button.
 */
public class MakeSureDialog {
    public interface onClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private final AlertDialog dialog;
    private onClickListener listener;

    /**
     * cancelable decides whether the back key can close the dialog without a button.
     */
    public MakeSureDialog(Context context, String message, String negativeText, String positiveText, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message).setCancelable(cancelable);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    // The listener is read at click time, so it may be set after construction;
                    // with none set, a click only closes the dialog.
                    if (listener != null) {
                        listener.onNegativeClick();
                    }
                }
            });
        }
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) {
                        listener.onPositiveClick();
                    }
                }
            });
        }
        dialog = builder.create();
    }

    public void setDialogClickListener(onClickListener listener) {
        this.listener = listener;
    }

    public void show(boolean show) {
        if (show) {
            dialog.show();
        } else {
            // Dismissing keeps the built dialog, so it can be shown again.
            dialog.dismiss();
        }
    }
}
