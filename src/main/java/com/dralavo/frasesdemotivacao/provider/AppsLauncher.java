/*
 * Opens companion apps, falling back to their Play Store listing, and opens the developer's store
 * page. When no activity can handle an intent, the failure is only logged and the caller's screen
 * stays as it is.
 */
package com.dralavo.frasesdemotivacao.provider;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AppsLauncher {

    public static void openPromessasApp(Context context) {
        openAppOrStore(context, "com.example.android.caixinhapromessas");
    }

    public static void openBibliaApp(Context context) {
        openAppOrStore(context, "com.example.android.abiblia.jfa");
    }

    public static void openEvangelicosApp(Context context) {
        openAppOrStore(context, "com.example.mensagensevangelicas");
    }

    private static void openAppOrStore(Context context, String appPackageId) {
        PackageManager manager = context.getPackageManager();
        String uri = "market://details?id=" + appPackageId;
        try {
            // A null launch intent means the package is not installed or has no launcher activity,
            // so a market: URI for its store page is opened instead.
            Intent i = manager.getLaunchIntentForPackage(appPackageId);
            if (i == null) {
                i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(uri));
            }
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.d("AppsProvider", "ActivityNotFoundException");
        }

    }

    public static void openDeveloperPage(Context context) {
        String devPage = "https://play.google.com/store/apps/dev?id=0000000000000000000";
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(devPage));
            context.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.d("AppsProvider", "ActivityNotFoundException");
        }
    }
}
