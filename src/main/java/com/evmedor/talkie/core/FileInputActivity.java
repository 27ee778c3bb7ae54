/*
 * Hosts the file-input screen and maps hardware keys onto its fragment. The call key opens the
 * file explorer, back or end-call cancels and finishes, and home is consumed with no action. Each
 * resume finishes the activity when the app services are not started.
 */
package com.evmedor.talkie.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.ui.fragments.FileInputFragment;

public class FileInputActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_fileinput);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        FileInputFragment fileIntputFragment = (FileInputFragment)f().a(ViewIds.fileinput_fragment);

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_HOME:
                // Home returns true so it is reported as handled; the call, back and end-call
                // cases also keep the initial value of true.
                result = true;
                break;
            case KeyEvent.KEYCODE_CALL:
                fileIntputFragment.openFileExplorer();
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ENDCALL:
                fileIntputFragment.cancelAndFinish();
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
