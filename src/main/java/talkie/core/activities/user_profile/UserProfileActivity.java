package talkie.core.activities.user_profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.SessionActivity;

/**
 * A screen that displays a user's profile.
 * <p>
 * This activity is a thin host around a single fragment that provides the functionality
 * of the screen.
 */
public class UserProfileActivity extends SessionActivity
{
    /**
     * Hosts the fragment that screenContext supplies inside the shared container layout, passing
     * it the launching intent's extras as its arguments.
     */
    @Override
    protected void onInit(ActivityBundle screenContext, Bundle savedStateBundle)
    {
        setContentView(LayoutIds.activityContainer);
        // if restoring saved state, the system will take care of restoring the hosted fragment
        if (savedStateBundle != null)
        {
            // Returning here avoids adding a second fragment over the one the fragment manager
            // restores.
            return;
        }

        // get the hosted fragment and set the same arguments from the screen intent
        Fragment userProfileFragment = screenContext.getFragment();
        userProfileFragment.setArguments(getIntent().getExtras());

        // add the fragment to the activity
        getSupportFragmentManager().beginTransaction().add(ViewIds.container, userProfileFragment).commit();
    }
}
