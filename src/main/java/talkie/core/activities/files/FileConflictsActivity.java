/*
 * Shows a screen made of a single conflicts fragment that receives the launching intent's extras
 * as its arguments.
 */
package talkie.core.activities.files;

import android.os.Bundle;

import talkie.core.AppResources;
import talkie.core.activities.files.conflicts.FileConflictsFragment;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class FileConflictsActivity extends BaseActivity {

    @Override
    protected void setupContent(ContentHost component, Bundle savedInstanceState) {

        setContentView(AppResources.Layout.simple_fragment_activity);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            FileConflictsFragment fragment = new FileConflictsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(AppResources.Id.fragment_container, fragment).commit();
        }
    }
}
