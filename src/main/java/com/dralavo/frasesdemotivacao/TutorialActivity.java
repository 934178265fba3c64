/*
 * Runs a four-page swipeable tutorial. The ViewPager reports 0-based pages while the rest of the
 * code uses 1-based numbers. So the adapter, the page listener and the Next button each add 1
 * before choosing fragments, button labels and which of the four circle indicators is lit. Next
 * moves one page ahead or, on the last page, closes; Skip closes at once. closeTutorial clears
 * viewPager before finishing, and the Next handler checks it for null.
 */
package com.dralavo.frasesdemotivacao;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dralavo.frasesdemotivacao.provider.Analytics;
import com.dralavo.frasesdemotivacao.util.FontLoader;

/*
 * This activity shows slides that introduce the user
 * to the application functions
 * 
 * */
public class TutorialActivity extends AppCompatActivity {

    /**
     * The adapter that provides a fragment for each of the tutorial pages.
     */
    SectionsPagerAdapter sectionsPagerAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    ViewPager viewPager;

    Button skipButton;
    Button nextButton;
    View indicatorOne;
    View indicatorTwo;
    View indicatorThree;
    View indicatorFour;

    /**
     * Disables all four circles and then enables only the one for the 1-based position, so exactly
     * one is lit for positions 1 to 4; any other value leaves all of them off.
     */
    private void updateCircleIndicators(int position) {
        indicatorOne.setEnabled(false);
        indicatorTwo.setEnabled(false);
        indicatorThree.setEnabled(false);
        indicatorFour.setEnabled(false);

        switch (position) {
            case 1:
                indicatorOne.setEnabled(true);
                break;
            case 2:
                indicatorTwo.setEnabled(true);
                break;
            case 3:
                indicatorThree.setEnabled(true);
                break;
            case 4:
                indicatorFour.setEnabled(true);
                break;
        }
    }

    public void closeTutorial() {
        // The Next handler checks for this null so that taps are ignored while the activity
        // finishes.
        this.viewPager = null;
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        ActionBar actionBar = getSupportActionBar();
        // The tutorial layout has its own Skip and Next buttons, so the action bar is hidden.
        actionBar.hide();

        // Create the adapter that will return a fragment for each of the four
        // pages of the activity.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(sectionsPagerAdapter);
        // This listener uses skipButton and nextButton, which are assigned further down, so they
        // must be set before any page-selected callback arrives.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Converts to 1-based numbering. For example, the last page, index 3, becomes 4,
                // which hides Skip and labels Next as done.
                position += 1;

                if (position < 4) {
                    skipButton.setVisibility(View.VISIBLE);
                    nextButton.setText(R.string.next);
                } else if (position == 4) {
                    skipButton.setVisibility(View.INVISIBLE);
                    nextButton.setText(R.string.done);
                } else {
                    closeTutorial();
                }
                // Runs on every page change, so both swipes and Next taps keep the circles in
                // step.
                updateCircleIndicators(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        skipButton = findViewById(R.id.buttonSkip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // closes the tutorial screen
                closeTutorial();
            }
        });

        nextButton = findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap after closeTutorial finds no pager: the tutorial is already closing.
                if (viewPager == null) {
                    return;
                }
                // current is the 1-based number of the page on screen; on page 4, Next closes the
                // tutorial instead of moving ahead.
                int current = viewPager.getCurrentItem() + 1;
                if (current == 4) {
                    // closes the tutorial screen
                    closeTutorial();
                } else {
                    // Moving the pager fires onPageSelected, which updates the button labels and
                    // circles for the new page.
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                }
            }
        });

        // Circles Indicators
        indicatorOne = findViewById(R.id.circlePageOne);
        indicatorTwo = findViewById(R.id.circlePageTwo);
        indicatorThree = findViewById(R.id.circlePageThree);
        indicatorFour = findViewById(R.id.circlePageFour);
        // Lights the first circle for the page shown at start, before any page change has been
        // reported.
        updateCircleIndicators(1);

        Analytics.setup(this);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pager positions 0 to 3 become section numbers 1 to 4, which onCreateView uses to pick
         * the layout.
         */
        @Override
        public Fragment getItem(int position) {
            // Returns a PlaceholderFragment (defined as a static inner class below)
            // for the given page.
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * The count of 4 must match the four indicator circles and the 1-to-4 checks in
         * onPageSelected, the Next handler and onCreateView.
         */
        @Override
        public int getCount() {
            // Show 4 total pages.
            return 4;
        }

    }

    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number goes into the arguments bundle, which the framework keeps when it
            // recreates the fragment, rather than into a field.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * The framework recreates fragments through this public no-argument constructor, so it
         * must stay.
         */
        public PlaceholderFragment() {
        }

        private View createFirstPageView(LayoutInflater inflater, ViewGroup container) {
            // attachToRoot is false because the ViewPager adds the returned view to the container
            // itself.
            View rootView = inflater.inflate(R.layout.fragment_tutorial_one,
                    container, false);
            // Set a candal bold font to the title
            Typeface myTypeface = FontLoader.loadTypeface(getContext(), "Candal.ttf");
            TextView title = rootView.findViewById(R.id.textViewTutorialTitle01);
            title.setTypeface(myTypeface, Typeface.BOLD);
            return rootView;
        }

        /**
         * Same steps as the first page, with the second layout and title id; the third and fourth
         * builders differ in the same way.
         */
        private View createSecondPageView(LayoutInflater inflater, ViewGroup container) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial_two,
                    container, false);
            // Set a candal bold font to the title
            Typeface myTypeface = FontLoader.loadTypeface(getContext(), "Candal.ttf");
            TextView title = rootView.findViewById(R.id.textViewTutorialTitle02);
            title.setTypeface(myTypeface, Typeface.BOLD);
            return rootView;
        }

        private View createThirdPageView(LayoutInflater inflater, ViewGroup container) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial_three,
                    container, false);
            // Set a candal bold font to the title
            Typeface myTypeface = FontLoader.loadTypeface(getContext(), "Candal.ttf");
            TextView title = rootView.findViewById(R.id.textViewTutorialTitle03);
            title.setTypeface(myTypeface, Typeface.BOLD);
            return rootView;
        }

        private View createFourthPageView(LayoutInflater inflater, ViewGroup container) {
            View rootView = inflater.inflate(R.layout.fragment_tutorial_four,
                    container, false);
            // Set a candal bold font to the title
            Typeface myTypeface = FontLoader.loadTypeface(getContext(), "Candal.ttf");
            TextView title = rootView.findViewById(R.id.textViewTutorialTitle04);
            title.setTypeface(myTypeface, Typeface.BOLD);
            return rootView;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View pageView = null;

            // Reads the number stored by newInstance. It is 1 to 4 when the adapter creates the
            // fragment, and any other value leaves pageView null.
            final int secNumber = getArguments().getInt(ARG_SECTION_NUMBER);
            switch (secNumber) {
                case 1:
                    pageView = createFirstPageView(inflater, container);
                    break;
                case 2:
                    pageView = createSecondPageView(inflater, container);
                    break;
                case 3:
                    pageView = createThirdPageView(inflater, container);
                    break;
                case 4:
                    pageView = createFourthPageView(inflater, container);
                    break;
            }
            return pageView;
        }
    }
}
