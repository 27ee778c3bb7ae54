/*
 * Hosts an incoming-files screen in one fragment container and forwards the hardware back, call
 * and end-call keys to that fragment.
 */
package talkie.core.activities.files;

import android.os.Bundle;
import android.view.KeyEvent;

import talkie.core.AppResources;
import talkie.core.activities.files.incoming.IncomingFilesFragment;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class IncomingFilesActivity extends BaseActivity {

    private IncomingFilesFragment filesFragment;

    @Override
    protected void setupContent(ContentHost component, Bundle savedInstanceState) {

        // setup layout
        setContentView(AppResources.Layout.simple_fragment_activity);

        // On recreation the restored fragment is looked up by container id, so the key handlers
        // reach it instead of a new copy.
        if (savedInstanceState != null) {
            // restore
            filesFragment = (IncomingFilesFragment) getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_container);
        }
        else {
            // setup
            filesFragment = new IncomingFilesFragment();
            filesFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(AppResources.Id.fragment_container, filesFragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                filesFragment.onBackKey();
                break;

            case KeyEvent.KEYCODE_CALL:
                filesFragment.onCallKey();
                break;

            case KeyEvent.KEYCODE_ENDCALL:
                filesFragment.onEndCallKey();
                break;

            default:
                break;
        }

        // Every key, including the three forwarded ones, still goes to the base handling
        // afterwards. Its result is what gets returned, and the fragment reacts first.
        return super.onKeyDown(keyCode, event);
    }
}
