/*
 * Hosts the device picker fragment built by AppComponents.userSettings and hands it the intent
 * extras as arguments. The fragment is added only when there is no saved state, so recreation does
 * not stack a second copy. Pressing the home item finishes the activity.
 */
package com.evmedor.talkie.ui.module.devices;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.core.AppComponents;

public class DevicePickerActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CoreLayouts.simple_fragment_activity);

		if (savedInstanceState == null) {
			DevicePickerFragment fragment = 
					AppComponents.userSettings.newDevicePickerFragment();
			fragment.setArguments(getIntent().getExtras());

			aC().aD().a(CoreIds.fragment_container, fragment)
					.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
