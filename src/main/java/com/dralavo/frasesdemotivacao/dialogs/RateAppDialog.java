/*
 * Asks the user to rate the app once every fifteen calls to showIfNeeded, until they answer Yes or
 * No. Two default shared preferences hold the state: a flag that stays true until disabled, and a
 * running call count. Each button logs an analytics event; Yes and No turn the flag off for good,
 * while the neutral button resets the count.
 */
package com.dralavo.frasesdemotivacao.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import com.dralavo.frasesdemotivacao.R;
import com.dralavo.frasesdemotivacao.provider.Analytics;
import com.dralavo.shareimageview.ShareImages;

public class RateAppDialog {

    private static int showCountThreshold = 15;

    private static String mustShowDialogKey = "MUST_SHOW_DIALOG";
    private static String showCountKey = "MUST_SHOW_DIALOG_COUNT";

    /**
     * Trace from a fresh install: calls one to fourteen store counts 1 to 14 and return; the
     * fifteenth computes 15, which is not below the threshold, so the count goes back to 0 and the
     * dialog is shown. Any exception is swallowed silently.
     */
    public static void showIfNeeded(Activity activity) {

        try {
            RateAppDialog manager = new RateAppDialog(activity);

            if (manager.mustShowDialog()) {
                // Increase show count
                int showCount = manager.getShowCount() + 1;
                if (showCount < showCountThreshold) {
                    manager.setShowCount(showCount);
                    return;
                }

                // Show dialog, and restart count
                manager.setShowCount(0);
                manager.createDialog();
                manager.showDialog();
            }
        } catch (Exception e) {}
    }

    private AlertDialog dialog;
    private Activity activity;

    private RateAppDialog(Activity activity) {
        this.activity = activity;
    }

    private void createDialog() {

        dialog = new AlertDialog.Builder(activity).create();
        dialog.setTitle(activity.getString(R.string.rate_dialog_title) + " " + activity.getString(R.string.app_name));
        dialog.setMessage(activity.getText(R.string.rate_dialog_description));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, activity.getText(R.string.yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Analytics.logEvent(activity, "Yes");

                        // These preference and rate calls must run before dismissDialog, because
                        // it sets activity to null.
                        disableDialog();

                        ShareImages.rateApp(activity);

                        dismissDialog();
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getText(R.string.remind_me_later),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Analytics.logEvent(activity, "Later");

                        // The count is already 0 from when the dialog was shown, so it stays there
                        // and the dialog returns after fifteen more calls.
                        setShowCount(0);
                        dismissDialog();
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, activity.getText(R.string.no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Analytics.logEvent(activity, "No");

                        disableDialog();

                        dismissDialog();
                    }
                });
    }

    private void disableDialog() {
        // commit writes synchronously, so the flag is stored before the dialog closes.
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putBoolean(mustShowDialogKey, false)
                .commit();
    }

    private void dismissDialog() {
        dialog.dismiss();

        // Releases the dialog and activity; the instance cannot be used afterwards, as every
        // preference method needs activity.
        dialog = null;
        activity = null;
    }

    private int getShowCount() {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getInt(showCountKey, 0);
    }

    private boolean mustShowDialog() {
        return PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(mustShowDialogKey, true);
    }

    private void setShowCount(int showCount) {
        PreferenceManager.getDefaultSharedPreferences(activity)
                .edit()
                .putInt(showCountKey, showCount)
                .commit();
    }

    private void showDialog() {
        dialog.show();
    }
}
