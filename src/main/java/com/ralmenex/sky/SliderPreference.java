/*
 * A dialog preference whose seek bar edits an integer from min to max and persists it. The bar
 * runs from 0 to max - min, and value is progress + min, so defaults of 30 and 150 give a bar of 0
 * to 120. The summary shows the value through a %d format while dragging. Listeners hear every
 * change, but the value is stored only when the dialog closes with OK and the change listener
 * accepts it.
 */
package com.ralmenex.sky;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

public class SliderPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private int value = 50;
	private int defaultValue = value;
	private String summaryText = "%d";
	private SeekBar seekBar;
	private TextView summary;
	private int max = 150;
	private int min = 30;

	public SliderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setPersistent(true);
		setDialogLayoutResource(R.layout.slider_preference);
	}

	public void setRange(int min, int max) {
		this.min = min;
		this.max = max;
	}

	public void setSummaryText(String summary) {
		this.summaryText = summary;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		seekBar = view.findViewById(R.id.slider);
		// With min 30, max 150 and value 50, the bar gets max 120 and progress 20.
		value = getPersistedInt(defaultValue);
		// The range must be set first so the progress is not clamped to the old maximum.
		seekBar.setMax(max - min);
		seekBar.setProgress(value - min);
		seekBar.setOnSeekBarChangeListener(this);

		summary = view.findViewById(R.id.text);
		// A summary without %d is shown as written and never updated.
		summary.setText(summaryText.contains("%d") ? String.format(summaryText, value) : summaryText);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Reads the integer android:defaultValue, falling back to the current value.
		return a.getInteger(index, value);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		value = restoreValue ? getPersistedInt(value) : (Integer) defaultValue;
		// Kept as the fallback when the dialog later reads the persisted value.
		this.defaultValue = value;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress 20 with min 30 gives 50.
		value = progress + min;
		if (summaryText.contains("%d")) {
			summary.setText(String.format(summaryText, value));
		}
		// The listener's answer is ignored while dragging; it decides only in onDialogClosed.
		callChangeListener(value);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// On cancel nothing is stored; the next dialog reads the persisted value again.
		if (positiveResult) {
			if (callChangeListener(value)) {
				persistInt(value);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
}
