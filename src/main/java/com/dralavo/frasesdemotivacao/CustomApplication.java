/*
 * Application subclass that adds nothing to Application's own behavior.
 */
package com.dralavo.frasesdemotivacao;

import android.app.Application;

public class CustomApplication extends Application {
}
