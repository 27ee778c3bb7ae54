/*
 * Hosts the incoming-call screen and maps hardware keys onto the fragment in its layout. The call
 * key answers, back or end-call declines, and any other key falls through to the default handling.
 * On each resume the activity finishes itself when AppHolder.AppServices.started is false, so the
 * call screen never stays up without the app services.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.ui.fragments.CallScreenFragment;

public class CallScreenActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_callscreen);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        // The cast assumes the view id callscreen_fragment resolves to a CallScreenFragment in the
        // layout set in onCreate.
        CallScreenFragment callScreenFragment = (CallScreenFragment)f().a(ViewIds.callscreen_fragment);

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_CALL:
                callScreenFragment.answerCall();
                result = false;
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ENDCALL:
                callScreenFragment.declineCall();
                result = false;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (!AppHolder.AppServices.started) {
            finish();
        }
    }

}
