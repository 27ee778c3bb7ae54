/*
 * Shows a DevicePickerFragment inside the content layout's fragment container, and passes it the
 * launching intent's extras as its arguments.
 */
package talkie.core._activities.people;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import devicepicker.DevicePickerFragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.SessionActivity;

public class DevicePickerActivity extends SessionActivity {
    @Override
    protected void onInit(ActivityBundle session, Bundle state) {
        setContentView(LayoutIds.contentLayout);

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a duplicate.
        if (state != null) return;

        Fragment gpsLogFragment = new DevicePickerFragment();
        gpsLogFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager()
                .beginTransaction()
                .add(ViewIds.fragmentContainer, gpsLogFragment)
                .commit();
    }
}
