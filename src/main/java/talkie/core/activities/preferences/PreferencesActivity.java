/*
 * Plain framework Activity that shows the settings fragment through the framework fragment
 * manager, adding it only on a fresh start because a recreated activity gets its fragment back.
 */
package talkie.core.activities.preferences;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;

import settings.SettingsFragment;

import app.common.LayoutIds;
import app.common.ViewIds;

@TargetApi(11)
public class PreferencesActivity extends Activity
{	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.fragmentActivity);
		
		if(savedInstanceState != null)
			return;
		
		SettingsFragment fragment = new SettingsFragment();
		getFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, fragment).commit();
	}
}
