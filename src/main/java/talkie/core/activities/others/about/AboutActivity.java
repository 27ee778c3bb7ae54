package talkie.core.activities.others.about;

import android.os.Bundle;
import android.view.MenuItem;

import app.about.AboutFragment;
import app.common.LayoutIds;
import app.common.ViewIds;
import app.settings.ActivityBundle;
import app.settings.SessionActivity;

/**
 * Hosts the about screen in a single fragment container and closes on the Up button.
 */
public class AboutActivity extends SessionActivity {

	@Override
	protected void onInit(ActivityBundle options, Bundle savedInstanceState) {
		setContentView(LayoutIds.fragmentActivity);

		// Only on a fresh start; after recreation the fragment manager restores the existing
		// fragment, so adding again would stack a duplicate.
		if (savedInstanceState == null) {
			AboutFragment fragment = new AboutFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager()
					.beginTransaction()
					.add(ViewIds.fragmentContainer, fragment).commit();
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
