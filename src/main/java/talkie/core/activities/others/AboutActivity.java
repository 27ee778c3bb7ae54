package talkie.core.activities.others;

import android.os.Bundle;
import android.view.MenuItem;

import talkie.core.AppResources;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

/**
 * Hosts the about screen in a single fragment container and closes on the Up button.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreateContent(ContentHost host, Bundle savedInstanceState) {
		setContentView(AppResources.Layout.simple_fragment_activity);

		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			AboutFragment fragment = new AboutFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(AppResources.Id.fragment_container, fragment).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}
}
