/*
 * Gives the app helpers the app's loading dialog layout id.
 */
package app;

import com.dralavo.frasesdemotivacao.R;

/**
 * The app's layouts that the app.* helpers show.
 */
public class LayoutRes {
    public static final int loadingDialog = R.layout.dialog_loading;
}
