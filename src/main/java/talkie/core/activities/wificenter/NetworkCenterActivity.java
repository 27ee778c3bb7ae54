package talkie.core.activities.wificenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import talkie.core.AppResources;
import talkie.core.activities.wificenter.fragments.NetworkCenterFragment;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class NetworkCenterActivity extends BaseActivity {

	@Override
	protected void onCreateContent(ContentHost host, Bundle savedInstanceState) {
		setContentView(AppResources.Layout.simple_fragment_activity);

		if (savedInstanceState == null) {
			Fragment fragment = new NetworkCenterFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction()
					.add(AppResources.Id.fragment_container, fragment).commit();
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
