/*
 * Hosts the user profile fragment built by AppComponents.userSettings, passing it the intent
 * extras, and adds it only when there is no saved state.
 */
package com.evmedor.talkie.ui.module.devices;

import android.os.Bundle;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.core.AppComponents;

public class UserProfileActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CoreLayouts.simple_fragment_activity);

		if (savedInstanceState == null) {
			UserProfileFragment fragment = 
					AppComponents.userSettings.newUserProfileFragment();
			fragment.setArguments(getIntent().getExtras());

			aC().aD().a(CoreIds.fragment_container, fragment)
					.commit();
		}
	}
}
