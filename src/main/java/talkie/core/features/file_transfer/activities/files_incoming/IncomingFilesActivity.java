/*
 * Hosts the incoming-files fragment and passes hardware keys to it: back cancels the transfer,
 * call accepts it and end-call declines it. onInit supplies the fragment that onKeyDown uses,
 * either new or the one restored by the fragment manager.
 */
package talkie.core.features.file_transfer.activities.files_incoming;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import app.common.LayoutIds;
import app.common.ViewIds;
import app.incoming.IncomingFilesFragment;
import app.settings.ActivityBundle;
import app.settings.SessionActivity;

public class IncomingFilesActivity extends SessionActivity {
    private IncomingFilesFragment filesFragment;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                filesFragment.cancelTransfer();
                break;
            case KeyEvent.KEYCODE_CALL:
                filesFragment.acceptTransfer();
                break;
            case KeyEvent.KEYCODE_ENDCALL:
                filesFragment.declineTransfer();
                break;
        }
        // Every key, the three handled above included, still goes on to the superclass afterwards.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onInit(ActivityBundle activityBundle, Bundle savedInstance) {
        setContentView(LayoutIds.incomingFilesActivity);
        // After a restore the fragment manager has already recreated the fragment in the
        // container, so it is looked up by id instead of being added a second time.
        if (savedInstance != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            filesFragment = (IncomingFilesFragment) fragmentManager.findFragmentById(ViewIds.fragmentContainer);
        } else {
            filesFragment = new IncomingFilesFragment();
            // The intent's extras become the fragment's arguments; commit schedules the add and
            // does not run it at once.
            filesFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(ViewIds.fragmentContainer, filesFragment).commit();
        }
    }
}
