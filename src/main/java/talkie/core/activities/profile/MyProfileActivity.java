package talkie.core.activities.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import talkie.core.AppResources;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class MyProfileActivity extends BaseActivity {

    @Override
    protected void onCreateContent(ContentHost host, Bundle savedInstanceState) {
        setContentView(AppResources.Layout.simple_fragment_activity);
        if (savedInstanceState == null) {
            // The host supplies the fragment, and launch extras become its arguments; it is added
            // only on a fresh start.
            Fragment profileFragment = host.createMyProfileFragment();
            profileFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(AppResources.Id.fragment_container, profileFragment)
                    .commit();
        }
    }
}
