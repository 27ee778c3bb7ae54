package com.evmedor.talkie.ui.calls;

import android.os.Bundle;
import android.view.KeyEvent;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;

/**
 * Full-screen host for CallFragment. Hardware call keys are routed to it.
 */
public class IncomingCallActivity extends BaseActivity {

    private CallFragment callFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(CoreLayouts.simple_fragment_activity);

        // Only a layout with the fragment container gets a fragment. Without one, callFragment
        // stays null.
        if (findViewById(CoreIds.fragment_container) != null) {

            if (savedInstanceState != null) {
                // Reuse the fragment restored with the saved state
                callFragment = (CallFragment) getSupportFragmentManager().findFragmentById(CoreIds.fragment_container);
            } else {
                // Create an instance of CallFragment
                callFragment = new CallFragment();

                // In case this activity was started with special instructions from an Intent,
                // pass the Intent's extras to the fragment as arguments
                callFragment.setArguments(getIntent().getExtras());

                // Add the fragment to the 'fragment_container' FrameLayout
                getSupportFragmentManager().beginTransaction().add(CoreIds.fragment_container, callFragment).commit();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;

        // The call key answers. The end call key and back both hang up, so back never simply
        // leaves the screen. Other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_CALL:
                callFragment.answerCall();
                break;
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_BACK:
                callFragment.endCall();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }
}
