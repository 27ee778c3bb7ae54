/*
 * Shows the network manager fragment in the layout's fragment container, passing it the launching
 * intent's extras, and closes itself on Up or Back.
 */
package talkie.core._activities.wificenter;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.common.LayoutIds;
import app.common.ViewIds;
import app.settings.ActivityBundle;
import app.settings.SessionActivity;
import app.tethering.NetworkManagerFragment;

public class NetworkCenterActivity extends SessionActivity {

	@Override
	protected void onInit(ActivityBundle options, Bundle savedInstanceState) {
		setContentView(LayoutIds.fragmentActivity);

		// A recreated activity gets its fragment back from the fragment manager, so adding one
		// here too would show two copies.
		if (savedInstanceState == null) {
			Fragment fragment = new NetworkManagerFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(ViewIds.fragmentContainer, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		// Up closes the screen instead of navigating to a parent.
		case android.R.id.home:
			finish();
			break;
		default:
			// Other items go to the superclass, whose result decides whether they count as
			// consumed.
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}

	/**
	 * Back always finishes the activity, bypassing the default back handling.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
