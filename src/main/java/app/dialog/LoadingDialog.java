/*
 * Builds a loading spinner dialog from the app's own theme and layout, with a transparent window
 * background so that only the layout shows, and keeps it indeterminate. create returns one that
 * neither the back key nor an outside touch can dismiss, so it stays up until code calls dismiss,
 * as UpdateTask does.
 */
package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import app.LayoutRes;
import app.StyleRes;

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context, StyleRes.loadingDialogTheme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.loadingDialog);
        try {
            Window window = getWindow();
            if (window != null) {
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        } catch (Exception ex) {
            Log.d("onCreate", ex.getMessage());
        }
        setCanceledOnTouchOutside(false);
        setIndeterminate(true);
    }

    public static LoadingDialog create(Context context) {
        LoadingDialog loading = new LoadingDialog(context);
        loading.setCancelable(false);
        loading.setCanceledOnTouchOutside(false);
        return loading;
    }

}
