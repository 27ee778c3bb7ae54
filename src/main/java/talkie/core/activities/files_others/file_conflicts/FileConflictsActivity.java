/*
 * Shows a FileConflictsFragment in the content layout's fragment container, with the launching
 * intent's extras as its arguments.
 */
package talkie.core.activities.files_others.file_conflicts;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import ui.fileconflicts.FileConflictsFragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.SessionActivity;

public class FileConflictsActivity extends SessionActivity {
    @Override
    protected void onInit(ActivityBundle session, Bundle state) {
        setContentView(LayoutIds.contentLayout);

        // A recreated activity already has its restored fragment, so the add runs only on first
        // creation.
        if (state != null) return;

        Fragment gpsLogFragment = new FileConflictsFragment();
        gpsLogFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .add(ViewIds.fragmentContainer, gpsLogFragment)
                .commit();
    }
}
