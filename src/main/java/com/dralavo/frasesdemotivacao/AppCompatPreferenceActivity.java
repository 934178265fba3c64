package com.dralavo.frasesdemotivacao;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * A {@link android.preference.PreferenceActivity} which implements and proxies the necessary calls
 * to be used with AppCompat.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {

	private AppCompatDelegate delegate;

	/**
	 * return AppCompatDelegate
	 * */
    private AppCompatDelegate getDelegate() {
        // Created on first use and kept for the activity's lifetime, so every override below goes
        // through one instance.
        if (delegate == null) {
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

	/**
	 * Adds a view with particular layout parameters to the activity
	 * */
    
    @Override 
    public void addContentView(View view, ViewGroup.LayoutParams params) {
		getDelegate().addContentView(view, params);
	}
    
	/**
	 * return the current support action bar
	 * */
	public ActionBar getSupportActionBar() {
		return getDelegate().getSupportActionBar();
	}

	/**
	 * return the menu inflater of delegate
	 * */
	@Override
	public MenuInflater getMenuInflater() {
		return getDelegate().getMenuInflater();
	}

	/**
	 * Invalidate delegate's options menu
	 * */
    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

	/**
	 * Called when the configuration changed
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Forwarded after super so the delegate also sees each configuration change.
		getDelegate().onConfigurationChanged(newConfig);
	}

	/**
	 * Sets up the delegate before the activity is created
	 * */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These delegate calls must stay ahead of super.onCreate, since PreferenceActivity sets
		// its content view there and setContentView is routed through the delegate.
		getDelegate().installViewFactory();
		getDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called when activity destroyed
	 * */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		getDelegate().onDestroy();
	}

	/**
	 * Called when activity has been created
	 * */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getDelegate().onPostCreate(savedInstanceState);
	}

	/**
	 * Called when activity was resumed
	 * */
	@Override
	protected void onPostResume() {
		super.onPostResume();
		getDelegate().onPostResume();
	}

	/**
	 * Called when activity stops
	 * */
	@Override
	protected void onStop() {
		super.onStop();
		getDelegate().onStop();
	}

	/**
	 * Method to called when title of the action bar changed
	 * */
	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// The title is also passed to the delegate so the support action bar shows it.
		getDelegate().setTitle(title);
	}

	/**
	 * Method to add some layoutResID to the Activity
	 * */
	@Override
	public void setContentView(int layoutResID) {
		// All setContentView overloads go through the delegate, so the layout is installed by it
		// rather than by the framework window directly.
		getDelegate().setContentView(layoutResID);
	}

	/**
	 * Method to add a custom view to the Activity
	 * */
	@Override
	public void setContentView(View view) {
		getDelegate().setContentView(view);
	}

	/**
	 * Method to add a custom view to the Activity with some layoutParams
	 * */
    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
