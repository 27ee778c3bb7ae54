/*
 * Hosts FileConflictsFragment with the intent extras as its arguments, adding it only on first
 * creation and not when there is saved state.
 */
package com.evmedor.talkie.ui.module.files;

import android.os.Bundle;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;

public class FileConflictsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CoreLayouts.simple_fragment_activity);

		if (savedInstanceState == null) {
			FileConflictsFragment fragment = new FileConflictsFragment();
			fragment.setArguments(getIntent().getExtras());

			aC().aD().a(CoreIds.fragment_container, fragment)
					.commit();
		}
	}
}
