/*
 * Robolectric tests that build the tutorial and about screens, click their buttons and menu items,
 * and then check the pager position, view states and the intents the screens start. The app field
 * inherited from AppTest supplies the expected strings and the package name. Each
 * getNextStartedActivity call removes one recorded intent from the shadow's queue, so every read
 * has to follow the click that started it, in the same order. The about test passes the licenses
 * intent on to a real LicensesActivity, so that screen is built from the same extras the menu
 * sent.
 */
package com.dralavo.frasesdemotivacao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ScreensTest extends AppTest {

    @Test
    public void tutorialWalksFourPagesWithTheTitleFont() {
        // setupActivity runs the activity through create, start and resume, so the views and the
        // action bar exist before they are looked up.
        TutorialActivity tutorial = Robolectric.setupActivity(TutorialActivity.class);
        ViewPager pager = tutorial.findViewById(R.id.pager);
        Button next = tutorial.findViewById(R.id.buttonNext);
        TextView title = tutorial.findViewById(R.id.textViewTutorialTitle01);
        assertEquals(4, pager.getAdapter().getCount());
        // Robolectric's shadow typeface records the asset path the typeface was created from, so
        // this compares that path rather than a rendered font.
        assertEquals("fonts/Candal.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
        assertFalse(tutorial.getSupportActionBar().isShowing());

        next.performClick();
        // One click moves the pager from page 0 to page 1. The indicator marks the current page by
        // enabling its circle and disabling the others.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tutorial.findViewById(R.id.circlePageTwo).isEnabled());
        assertFalse(tutorial.findViewById(R.id.circlePageOne).isEnabled());
        next.performClick();
        // Two more clicks reach page 3, the last of the four pages. There the next button reads
        // done and skip is hidden.
        next.performClick();
        assertEquals(app.getString(R.string.done), next.getText().toString());
        assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.buttonSkip).getVisibility());
        // A click on the last page finishes the activity instead of paging.
        next.performClick();
        assertTrue(tutorial.isFinishing());
        // This click comes after finish and has no assertion, so it only requires that the click
        // does not throw.
        next.performClick();

        // A fresh activity is needed because the first one is already finishing.
        TutorialActivity skipped = Robolectric.setupActivity(TutorialActivity.class);
        skipped.findViewById(R.id.buttonSkip).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void aboutShowsVersionsSharesRatesAndOpensItsPages() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        assertEquals("Versão 1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());
        assertEquals("Base 1.0", ((TextView) about.findViewById(R.id.textBaseVersion)).getText().toString());

        about.findViewById(R.id.buttonShareIt).performClick();
        // The share button starts a chooser, and the intent to be shared sits inside the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.share_url)));
        about.findViewById(R.id.buttonRateIt).performClick();
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(about).getNextStartedActivity().getDataString());

        shadowOf(about).clickMenuItem(R.id.menu_privacy);
        assertEquals(app.getString(R.string.url_privacy), shadowOf(about).getNextStartedActivity().getDataString());
        shadowOf(about).clickMenuItem(R.id.menu_licenses);
        Intent licenses = shadowOf(about).getNextStartedActivity();
        LicensesActivity list = Robolectric.buildActivity(LicensesActivity.class, licenses).setup().get();
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the phrase, ignoring case.
        // Exactly one such view must exist.
        list.findViewById(android.R.id.content).findViewsWithText(found, "Apache License", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
    }
}
