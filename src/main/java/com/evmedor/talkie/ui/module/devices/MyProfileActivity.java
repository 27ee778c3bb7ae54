/*
 * Hosts the profile fragment built by the UserSettings captured at construction, passing the
 * intent extras as its arguments. The fragment is added only on first creation, not when there is
 * saved state.
 */
package com.evmedor.talkie.ui.module.devices;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.core.UserSettings;

public class MyProfileActivity extends BaseActivity {
	private UserSettings devicesProvider;

	/**
	 * AppComponents.userSettings is read when the activity is instantiated, so it must be set
	 * before this activity is created.
	 */
	public MyProfileActivity(){
		devicesProvider = AppComponents.userSettings;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CoreLayouts.simple_fragment_activity);

		if (savedInstanceState == null) {
			Fragment fragment = devicesProvider.newMyProfileFragment();
			fragment.setArguments(getIntent().getExtras());

			aC().aD().a(CoreIds.fragment_container, fragment)
					.commit();
		}
	}
}
