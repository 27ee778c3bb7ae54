/*
 * Hosts the translators fragment in a plain fragment layout and closes when the action bar's home
 * button is tapped.
 */
package talkie.core.activities.others.translators;

import android.os.Bundle;
import android.view.MenuItem;

import app.common.LayoutIds;
import app.common.ViewIds;
import app.settings.ActivityBundle;
import app.settings.SessionActivity;
import app.translators.TranslatorsFragment;

public class TranslatorsActivity extends SessionActivity {

    @Override
    protected void onInit(ActivityBundle options, Bundle savedInstanceState) {
        setContentView(LayoutIds.fragmentActivity);

        // On recreation the fragment manager restores the existing fragment, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            // During initial setup, plug in the translators fragment.
            TranslatorsFragment details = new TranslatorsFragment();
            // The fragment receives this activity's intent extras as its arguments.
            details.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, details).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // Home closes this screen rather than navigating up; every other item goes to the base
            // class.
            case android.R.id.home:
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

}
