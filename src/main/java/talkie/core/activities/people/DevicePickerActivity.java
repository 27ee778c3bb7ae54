package talkie.core.activities.people;

import android.os.Bundle;

import talkie.core.AppResources;
import talkie.core.activities.people.picker.DevicePickerFragment;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class DevicePickerActivity extends BaseActivity {

    @Override
    protected void onCreateContent(ContentHost host, Bundle savedInstanceState) {
        setContentView(AppResources.Layout.simple_fragment_activity);

        // Only on first creation; on recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            DevicePickerFragment fragment = new DevicePickerFragment();
            // Launch extras pass unchanged to the fragment as its arguments.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(AppResources.Id.fragment_container, fragment).commit();
        }
    }
}
