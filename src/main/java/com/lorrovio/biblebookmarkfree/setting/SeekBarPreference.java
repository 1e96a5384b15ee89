/*
 * Keeps the accepted value in progress. setProgress stores it and asks for a rebind, onBindView
 * pushes it to the bar, and a user move is kept only if the change listener accepts it.
 */
package com.lorrovio.biblebookmarkfree.setting;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference with a seek bar from 0 to 100 under its title. Each move by the user is reported to
 * the change listener as an Integer; a rejected move snaps back.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private int progress;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		notifyChanged();
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		SeekBar seekBar = new SeekBar(getContext());
		seekBar.setMax(100);
		layout.addView(seekBar);
		return layout;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The bar is child 1 because onCreateView adds the standard preference view first.
		SeekBar seekBar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		// Detaching first keeps the programmatic setProgress from reaching onProgressChanged.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setProgress(progress);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		// Programmatic moves, including the snap-back below, stop here, so they never reach the
		// listener.
		if (!fromUser) return;
		// Acceptance only updates the in-memory value. Nothing here persists it.
		if (callChangeListener(Integer.valueOf(value))) {
			progress = value;
		} else {
			seekBar.setProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
