package talkie.core.activities.profile;

import android.os.Bundle;

import talkie.core.AppResources;
import talkie.core.activities.profile.user.UserProfileFragment;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

/**
 * An Activity for showing a user profile
 */
public class UserProfileActivity extends BaseActivity {

    @Override
    protected void onCreateContent(ContentHost host, Bundle savedInstanceState) {
        setContentView(AppResources.Layout.simple_fragment_activity);

        if (savedInstanceState == null) {
            // The host creates the fragment. It is added only when not restoring, since the
            // fragment manager re-adds it after recreation.
            UserProfileFragment profileFragment = host.createUserProfileFragment();
            profileFragment.setArguments(getIntent().getExtras());


            getSupportFragmentManager()
                    .beginTransaction()
                    .add(AppResources.Id.fragment_container,
                            profileFragment).commit();
        }
    }
}
