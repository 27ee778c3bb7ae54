/*
 * Base preference type that the settings screen skips when filling summaries.
 */
package com.evmedor.talkie.core.core.preferences;

import android.preference.Preference;

public class CustomDialogPreference extends Preference {

	protected CustomDialogPreference() {
		super(null);
	}
}
