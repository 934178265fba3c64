/*
 * Shows the about screen: the installed version name, a base version taken from the saved update
 * timestamp, and buttons and menu items that share the app, open its store page, open the privacy
 * URL or start LicensesActivity. Share and rate each log an Analytics event before handing off to
 * ShareImages. getBaseVersion is static, and MainActivity calls it too when it logs the message
 * version.
 */
package com.dralavo.frasesdemotivacao;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.download.UpdateTask;

import com.dralavo.frasesdemotivacao.provider.Analytics;
import com.dralavo.shareimageview.ShareImages;

public class AboutActivity extends AppCompatActivity {

    /**
     * Returns the timestamp saved by UpdateTask, except that the saved value "1" is replaced by
     * this package's versionName. If anything in the try throws, the exception message is logged
     * and the saved value comes back unchanged. Example: a saved "1" with versionName "2.3" gives
     * "2.3", and any other saved string is returned as it is.
     */
    public static String getBaseVersion(Context context) {
        String version = UpdateTask.getSavedTimestamp(context);
        try {
            if (version.equals("1")) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
            }
        } catch (Exception ex) {
            Log.d("getMessageBaseVersion", ex.getMessage());
        }
        return version;
    }

    /**
     * Logs the Analytics event first, then opens the store page through ShareImages.
     */
    private void rateApp() {
        Analytics.logEvent(this, "From about");

        ShareImages.openStorePage(this);
    }

    private void shareApp() {
        Analytics.logEvent(this, "App from about");

        // The share text, URL and hashtag all come from string resources.
        ShareImages.shareApp(this,
                getString(R.string.share_app_text),
                getString(R.string.share_url),
                getString(R.string.hashtag)
        );
    }

    private void openLicenses() {
        Intent intent = new Intent(this, LicensesActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The lookup uses this app's own package name. If it is not found, both labels keep their
        // layout text and only the stack trace is printed.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView textVersion = findViewById(R.id.textVersion);
            textVersion.setText(getString(R.string.version) + " " + pInfo.versionName);
            TextView textViewBaseVersion = findViewById(R.id.textBaseVersion);
            // The base label runs through getBaseVersion, so it falls back to the installed
            // versionName in the same way.
            textViewBaseVersion.setText(getString(R.string.base) + " " + getBaseVersion(this));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Button buttonShareIt = findViewById(R.id.buttonShareIt);
        buttonShareIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });

        Button buttonRateIt = findViewById(R.id.buttonRateIt);
        buttonRateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateApp();
            }
        });

        Analytics.setup(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_about, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The Up arrow acts as back. Every branch still reaches the superclass call, and its
        // result is returned.
        if (id == android.R.id.home) {
            super.onBackPressed();
        }
        else if (id == R.id.menu_privacy) {
            ShareImages.openUrl(this, getString(R.string.url_privacy));
        }
        else if (id == R.id.menu_licenses) {
            openLicenses();
        }

        return super.onOptionsItemSelected(item);
    }
}
