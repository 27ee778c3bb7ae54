/*
 * Hosts an incoming-call screen in a single fragment container and routes the hardware back, call
 * and end-call keys to that fragment, passing every other key to the base activity.
 */
package talkie.core.activities.calls;

import android.os.Bundle;
import android.view.KeyEvent;

import talkie.core.AppResources;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class IncomingCallActivity extends BaseActivity {

    private IncomingCallFragment callFragment;

    @Override
    protected void setupContent(ContentHost component, Bundle savedInstanceState) {
        setContentView(AppResources.Layout.simple_fragment_activity);

        // On recreation the fragment manager has already restored the fragment, so it is looked up
        // by container id instead of adding a second copy.
        if (savedInstanceState != null) {
            // restore
            callFragment = (IncomingCallFragment) getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_container);
        }
        else {
            // setup
            callFragment = new IncomingCallFragment();
            callFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(AppResources.Id.fragment_container, callFragment).commit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Stays false for the three forwarded keys, so only the default branch returns a result
        // from the base handling.
        boolean consumed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                callFragment.onBackKey();
                break;

            case KeyEvent.KEYCODE_CALL:
                callFragment.onCallKey();
                break;

            case KeyEvent.KEYCODE_ENDCALL:
                callFragment.onEndCallKey();
                break;

            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }

        return consumed;
    }
}
