/*
 * Builds a yes/no confirmation alert about leaving the app and forwards the answer to an optional
 * listener. Each button closes the alert first and then calls onYes or onNo.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dralavo.frasesdemotivacao.R;

public class LeaveAppDialog {

    private AlertDialog dialog;
    /**
     * May stay null, and both buttons still close the alert. It is read at click time, so
     * setListener can come after show.
     */
    private OnLeaveAppListener listener;

    public interface OnLeaveAppListener {
        void onYes();
        void onNo();
    }

    public LeaveAppDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(R.string.leave_app_dialog_title);
        dialog.setMessage(context.getString(R.string.leave_app_dialog_description));
        // Button labels come from the platform's own yes and no strings, not from app resources.
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(android.R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        if (listener != null)
                            listener.onNo();
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();

                        if (listener != null)
                            listener.onYes();
                    }
                });
    }

    public void setListener(OnLeaveAppListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
