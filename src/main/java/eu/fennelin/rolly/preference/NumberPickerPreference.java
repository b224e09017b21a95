/*
 * A dialog preference that stores one int under its own key in the default SharedPreferences and
 * reads it once at construction. Each time the dialog is bound, the picker is limited to 0 through
 * side length minus the other mirror count minus 1. Confirming the dialog writes the chosen value
 * through setValue.
 */
package eu.fennelin.rolly.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.NumberPicker;

import eu.fennelin.rolly.R;

/**
 * A Preference to select the number of moving and fixed mirrors.
 */
public class NumberPickerPreference extends DialogPreference {

	private GamePreferences preferences;
	private SharedPreferences sharedPreferences;
	private NumberPicker picker;
	private int value;
	private static final String TAG = NumberPickerPreference.class.getName();
	private Context context;

	public NumberPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setDialogLayoutResource(R.layout.number_picker);
		preferences = new GamePreferences(context);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

		// Defaults to 0 when nothing has been stored under this key yet.
		value = sharedPreferences.getInt(getKey(), 0);
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(getKey(), value);
		// A synchronous commit notifies any registered change listeners, such as SettingsFragment,
		// so they can check the new value.
		editor.commit();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		picker = (NumberPicker) view.findViewById(R.id.numberPicker);
		int maximum;
		if (getKey().equals(context.getResources().getString(R.string.fixed_mirrors_key))) {
			// The two mirror counts share side length minus 1 slots. For example, side 6 with 2
			// rotating mirrors gives a fixed maximum of 6 - 2 - 1 = 3.
			maximum = preferences.getSideLength() - preferences.getRotatingMirrors() - 1;
		} else {
			maximum = preferences.getSideLength() - preferences.getFixedMirrors() - 1;
		}
		picker.setMinValue(0);
		picker.setMaxValue(maximum);
		picker.setValue(value);
	}

	@Override
	protected View onCreateDialogView() {
		return super.onCreateDialogView();
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A cancelled dialog leaves both the field and the stored value unchanged.
		if (positiveResult) {
			setValue(picker.getValue());
		}
	}

}
