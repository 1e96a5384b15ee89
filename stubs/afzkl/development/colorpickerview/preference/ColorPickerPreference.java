/*
 * Stand-in for ColorPickerPreference of the ColorPickerView library (afzkl.development), which no
 * package registry serves. A small working colour preference: a click opens a dialog where the
 * colour is typed as #RRGGBB or #AARRGGBB; an accepted colour goes to the change listener as an
 * Integer. The row shows the current colour as a swatch. Only the members the app calls.
 */
package afzkl.development.colorpickerview.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

public class ColorPickerPreference extends Preference {

	private int color = Color.BLACK;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The app passes the current colour as the default; it is what the picker starts from. */
	@Override
	public void setDefaultValue(Object defaultValue) {
		super.setDefaultValue(defaultValue);
		if (defaultValue instanceof Integer) {
			color = (Integer) defaultValue;
			notifyChanged();
		}
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		ViewGroup frame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
		if (frame != null) {
			frame.removeAllViews();
			View swatch = new View(getContext());
			swatch.setBackgroundColor(color);
			int size = (int) (32 * getContext().getResources().getDisplayMetrics().density);
			frame.addView(swatch, new ViewGroup.LayoutParams(size, size));
			frame.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onClick() {
		final EditText input = new EditText(getContext());
		input.setSingleLine(true);
		input.setText(String.format("#%08X", color));
		new AlertDialog.Builder(getContext())
				.setTitle(getTitle())
				.setView(input)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int picked;
						try {
							picked = Color.parseColor(input.getText().toString().trim());
						} catch (IllegalArgumentException e) {
							return;
						}
						if (callChangeListener(Integer.valueOf(picked))) {
							color = picked;
							notifyChanged();
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
