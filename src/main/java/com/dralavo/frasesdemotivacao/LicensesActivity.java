/*
 * Builds its screen in code: a padded TextView with the licences string inside a ScrollView, plus
 * an action bar up arrow that closes the activity.
 */
package com.dralavo.frasesdemotivacao;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Lists the licences of the libraries the app uses.
 */
public class LicensesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        // 16 dp converted to pixels, e.g. 32 px at density 2.0; the cast drops any fraction.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(R.string.licenses_text);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);

        ActionBar actionBar = getSupportActionBar();
        // A theme without an action bar gives null, and then there is no up arrow.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow reports android.R.id.home; finish returns to whichever screen opened this
        // one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
