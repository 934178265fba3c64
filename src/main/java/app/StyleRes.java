/*
 * Gives the app helpers the app's loading dialog theme id.
 */
package app;

import com.dralavo.frasesdemotivacao.R;

/**
 * The app's styles that the app.* helpers use.
 */
public class StyleRes {
    public static final int loadingDialogTheme = R.style.LoadingDialogTheme;
}
