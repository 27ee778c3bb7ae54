/*
 * List preference that lets the user check several entries and stores them as one string of entry
 * values joined by semicolons. When the dialog is built, the stored string is split and matched
 * into a boolean array that backs the checkboxes. When the dialog closes with OK, the checked
 * values are joined back and saved.
 */
package com.evmedor.talkie.core.core.preferences;

import android.app.AlertDialog;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.Arrays;

public class ListPreferenceMultiSelect extends ListPreference {

	/**
	 * One flag per entry, sized in setEntries, so entries must be set before the dialog is
	 * prepared.
	 */
	boolean[] checkedItems;

	/**
	 * Clears all flags, then sets the matching ones to true. Stored values with no matching entry value are skipped, and
	 * whitespace around them is trimmed.
	 */
	private void restoreCheckedItems() {
		CharSequence[] entryValues = getEntryValues();

		Arrays.fill(checkedItems, false);

		// For a stored value of "a; c" and entry values a, b, c, the split gives "a" and " c", and
		// the flags become true, false, true.
		String[] vals = splitValues(getValue());

		if (vals != null) {

			for (int j = 0; j < vals.length; j++) {
				String val = vals[j].trim();
				for (int i = 0; i < entryValues.length; i++) {
					CharSequence entry = entryValues[i];
					if (entry.equals(val)) {
						checkedItems[i] = true;
						break;
					}
				}
			}
		}
	}

	private Preference.OnPreferenceChangeListener changeListener;

	private void notifyChangeListener() {
		if (changeListener != null)
			changeListener.onPreferenceChange(this, "OK");
	}

	static public String[] splitValues(CharSequence value) {

		// Null or empty gives null, not an empty array, so callers must check for null. A
		// non-empty value must be a String because of the cast.
		if (value == null || "".equals(value)) {
			return null;
		}

		return ((String) value).split(";");

	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		CharSequence[] entryValues = getEntryValues();

		// Cancel leaves the stored value unchanged and notifies no listener.
		if (!positiveResult || entryValues == null) {
			return;
		}

		StringBuffer value = new StringBuffer();
		for (int i = 0; i < entryValues.length; i++) {
			if (checkedItems[i]) {
				value.append(entryValues[i]).append(";");
			}
		}

		// The trailing separator is dropped, so "a;c;" becomes "a;c". With nothing checked the
		// value becomes "".
		// Drop the trailing separator

		String newVal = value.toString();

		if (newVal.length() > 0)
			newVal = newVal.substring(0, newVal.length() - ";".length());

		// The new value goes through the normal change listener first and is saved only if that
		// listener accepts it.
		if (callChangeListener(newVal)) {
			setValue(newVal);
		}

		// The separate listener is called with a fixed value even when the change above was
		// refused.
		notifyChangeListener();
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		final CharSequence[] entries = getEntries();
		CharSequence[] entryValues = getEntryValues();

		// Both arrays must exist and be the same length, since checkbox index i maps to entry
		// value i.
		if (entries == null || entryValues == null
				|| entries.length != entryValues.length) {
			throw new IllegalStateException(
					"ListPreference requires an entries array and an entryValues array which are both the same length");
		}

		restoreCheckedItems();
		builder.setMultiChoiceItems(entries, checkedItems,
				new MultiChoiceListener(this));
	}

	@Override
	public void setEntries(CharSequence[] entries) {
		super.setEntries(entries);
		checkedItems = new boolean[entries.length];
	}

	protected ListPreferenceMultiSelect() {
		super(null);
	}
}
