/*
 * Hosts the profile screen: it creates the profile fragment from the session options, gives it the
 * intent extras and adds it to the container.
 */
package talkie.core.activities.my_profile;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.SessionActivity;

public class MyProfileActivity extends SessionActivity
{
	@Override
	protected void onInit(ActivityBundle options, Bundle savedInstanceState)
	{
		setContentView(LayoutIds.fragmentActivity);

		// A recreated activity gets back the fragment already added, so adding again would
		// duplicate it.
		if (savedInstanceState != null)
			return;
		
		Fragment fragment = options.createMyProfileFragment();
		fragment.setArguments(getIntent().getExtras());

		getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, fragment).commit();
	}
}
