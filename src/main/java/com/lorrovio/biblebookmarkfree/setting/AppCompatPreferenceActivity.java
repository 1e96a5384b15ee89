/*
 * Gives a framework PreferenceActivity the AppCompat look and behavior by forwarding its
 * content-view, menu, title and lifecycle calls to an AppCompatDelegate. The delegate is created
 * on first use and then reused, so every override talks to the same instance. Creation order
 * matters: the view factory and the delegate's onCreate run before the framework's onCreate, while
 * teardown and post-lifecycle hooks run the framework step first.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

public abstract class AppCompatPreferenceActivity extends
		PreferenceActivity {

	private AppCompatDelegate compatDelegate;

	private AppCompatDelegate getCompatDelegate() {
		if (compatDelegate == null) {
			// No AppCompatCallback is given, so the delegate gets no action-mode callbacks from
			// this activity.
			compatDelegate = AppCompatDelegate.create(this, null);
		}
		return compatDelegate;
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		getCompatDelegate().addContentView(view, params);
	}

	@Override
	public MenuInflater getMenuInflater() {
		return getCompatDelegate().getMenuInflater();
	}

	@Override
	public void invalidateOptionsMenu() {
		getCompatDelegate().invalidateOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getCompatDelegate().onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// AppCompat requires the factory before any layout is inflated, so these two calls must
		// stay ahead of super.onCreate.
		getCompatDelegate().installViewFactory();
		getCompatDelegate().onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getCompatDelegate().onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		getCompatDelegate().onPostCreate(savedInstanceState);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		getCompatDelegate().onPostResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		getCompatDelegate().onStop();
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// Passes the new title to the delegate so the AppCompat action bar shows it too.
		getCompatDelegate().setTitle(title);
	}

	@Override
	public void setContentView(int resId) {
		// All three setContentView forms go through the delegate, which places the layout inside
		// its own decor views.
		getCompatDelegate().setContentView(resId);
	}

	@Override
	public void setContentView(View view) {
		getCompatDelegate().setContentView(view);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getCompatDelegate().setContentView(view, params);
	}

}
