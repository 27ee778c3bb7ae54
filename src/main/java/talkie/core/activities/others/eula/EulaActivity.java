/*
 * Shows the EULA fragment with the intent extras as its arguments and reads needSubmit from them.
 * While needSubmit is true, Back and the home button both release services and finish; otherwise
 * Back does its normal handling.
 */
package talkie.core.activities.others.eula;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.eula.EulaFragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.ScreenState;
import app.settings.SessionActivity;

public class EulaActivity extends SessionActivity
{
	private boolean needSubmit = true;
	
	@Override
	public void onBackPressed()
	{
		if(needSubmit)
		{
			releaseServices();
			finish();
		}
		else
			super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			if(needSubmit)
				releaseServices();
			
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onScreenReady(ScreenState screenState, ActivityBundle options)
	{	
	}
	
	@Override
	protected void onInit(ActivityBundle options, Bundle savedInstanceState)
	{
		setContentView(LayoutIds.fragmentActivity);
		
		Bundle args = getIntent().getExtras();
		if(args == null)
			args = new Bundle();
		
		// Read before the saved-state check so the flag is set after recreation too; the empty
		// Bundle fallback makes it true when the intent has no extras.
		needSubmit = args.getBoolean("needSubmit", true);
		
		if(savedInstanceState != null)
			return;
		
		Fragment fragment = new EulaFragment();
		fragment.setArguments(args);
		
		getSupportFragmentManager().beginTransaction().add(ViewIds.fragmentContainer, fragment).commit();
	}
}
