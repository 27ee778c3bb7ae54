/*
 * Runs the settings screen from a preference resource chosen by the session options. Summaries are
 * filled for every non-checkbox preference at start and refreshed by the shared-preference
 * listener as values change. onCreateScope must store the state and options before onInitData,
 * which uses both. onInitData locks or removes analytics, ties the screen-lock option to
 * keep-screen-on and, in the extended edition only, points the receiving-folder item at a file
 * explorer and listens for the folder it reports. onReleaseScope unregisters both listeners.
 */
package talkie.core.activities.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.view.MenuItem;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import talkie.core.features.file_explorer.FileExplorerActivity;

import app.common.AppPreferences;
import app.common.StringIds;

import app.settings.ActivityBundle;
import app.settings.ScopedActivity;
import app.settings.ScreenState;

import app.config.AppFlags;

public class RadioPreferencesActivity extends ScopedActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Handed to the file explorer and also used as the receiver's filter, so both sides share this
	 * one string.
	 */
	private static final String UPDATE_FILE_DIRECTORY_ACTION = RadioPreferencesActivity.class.getName() + ":" + "UPDATE_FILE_DIRECTORY";
	
	private AppPreferences controller;
	
	private ActivityBundle config;
	
	private Preference receivingDirectoryPref;
	
	/**
	 * Stores the folder path from the dirPath extra as the constant receiving directory;
	 * registered only in the extended edition.
	 */
	private BroadcastReceiver directoryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(UPDATE_FILE_DIRECTORY_ACTION)) {
				String directory = intent.getStringExtra("dirPath");
				controller.setConstantReceivingDirectory(directory);
			}
		}
	};
	
	/**
	 * Depth-first search for the group that directly holds target, compared by identity; returns
	 * null when it is not found, including when target is null.
	 */
	private PreferenceGroup findParentGroup(PreferenceGroup root, Preference target)
	{
		int N = root.getPreferenceCount();
		for (int i = 0; i < N; i++)
		{
			Preference pref = root.getPreference(i);			
			if (pref == target)
				return root;
			
			else if (pref instanceof PreferenceGroup)
			{
				PreferenceGroup prefGroup = (PreferenceGroup) pref;
				prefGroup = findParentGroup(prefGroup, target);
				if (prefGroup != null)
					return prefGroup;
			}
		}

		return null;
	}
	
	/**
	 * Recurses into nested groups; checkboxes are skipped so their own summaries stay.
	 */
	private void initSummaries(PreferenceGroup screen)
	{
		int N = screen.getPreferenceCount();
		for (int i = 0; i < N; i++)
		{
			Preference pref = screen.getPreference(i);
			if (pref instanceof PreferenceGroup)
				initSummaries((PreferenceGroup) pref);
			
			else if (!(pref instanceof CheckBoxPreference))
				updateSummary(pref);
		}
	}
	
	/**
	 * A list shows its selected entry label rather than its stored value, a text field shows its
	 * text, and the port dialog supplies its own summary; other types and null are left unchanged.
	 */
	private void updateSummary(Preference pref)
	{
		if (pref instanceof ListPreference)
		{
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
		else if (pref instanceof EditTextPreference)
		{
			EditTextPreference editPref = (EditTextPreference) pref;
			pref.setSummary(editPref.getText());
		}
		else if (pref instanceof UdpPortNumberDialog)
		{
			UdpPortNumberDialog dialog = (UdpPortNumberDialog) pref;
			pref.setSummary(dialog.getSummary());
		}
	}
	
	private void updateReceivingDirectorySummary() {
		if(receivingDirectoryPref != null) {
			receivingDirectoryPref.setSummary(controller.getLabel());
		}
	}
	
	/**
	 * Inverted: when keepScreenOn is true the screenLock option is disabled, and when it is false
	 * it is enabled; a screen without screenLock is left alone.
	 */
	private void setScreenLockEnabled(boolean enabled)
	{
		Preference subPref = findPreference("screenLock");
		if (subPref != null)
			subPref.setEnabled(!enabled);
	}
	
	@Override
	protected String getScreenTag()
	{
		return "Settings";
	}
	
	@Override
	protected void onCreateScope(ScreenState screenState, ActivityBundle options)
	{
		controller = screenState.config;
		config = options;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onInitData(ActivityBundle options, Bundle savedInstanceState)
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		
		addPreferencesFromResource(config.getPreferencesResource());
		
		setTitle(StringIds.settingsTitle);
		
		initSummaries(getPreferenceScreen());
		
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// When analytics are locked, the checkbox stays but is disabled with an explanatory
		// summary; the flag check below removes it instead.
		if (config.isAnalyticsLocked())
		{
			CheckBoxPreference pref = (CheckBoxPreference) findPreference("useAnalytics");
			if (pref != null)
			{
				pref.setEnabled(false);
				pref.setSummary(StringIds.analyticsLockedSummary);
			}
		}
		
		setScreenLockEnabled(controller.isKeepScreenOn());
		
		if(config.isExtendedEdition()) {
			receivingDirectoryPref = findPreference("constantReceivingDirectory");
			if(receivingDirectoryPref != null)
			{
				// Tapping the item opens the file explorer in mode 3 with this screen's action
				// name, and the receiver registered below listens for that action.
				Intent pickIntent = new Intent(this, FileExplorerActivity.class);
				pickIntent.putExtra("mode", 3);
				pickIntent.putExtra("action", UPDATE_FILE_DIRECTORY_ACTION);
				
				receivingDirectoryPref.setIntent(pickIntent);
				updateReceivingDirectorySummary();
			}
			
			IntentFilter filter = new IntentFilter();
			filter.addAction(UPDATE_FILE_DIRECTORY_ACTION);
			LocalBroadcastManager.getInstance(this).registerReceiver(directoryReceiver, filter);
		}
		else
		{
			// The free edition has no receiving folder to choose, so its category is not shown.
			getPreferenceScreen().removePreference(findParentGroup(getPreferenceScreen(), findPreference("constantReceivingDirectory")));
		}
		
		if (AppFlags.analyticsDisabled)
		{
			Preference pref = findPreference("useAnalytics");
			PreferenceGroup group = findParentGroup(getPreferenceScreen(), pref);
			if (group != null)
				group.removePreference(pref);
		}
	}
	
	@Override
	protected void onReleaseScope()
	{
		// The listener is removed before the base release. The receiver is unregistered only in
		// the extended edition, where onInitData registered it.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		
		super.onReleaseScope();
		
		if(config.isExtendedEdition())
			LocalBroadcastManager.getInstance(this).unregisterReceiver(directoryReceiver);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// The key may match no preference on this screen; pref is then null and updateSummary
		// leaves it alone.
		Preference pref = findPreference(key);
		updateSummary(pref);
		
		// A language change finishes this screen and starts a new copy without animation, so the
		// preferences load again with the new language.
		if (key.equals("language"))
		{
			Intent intent = new Intent();
			intent.setClass(this, RadioPreferencesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			finish();
			startActivity(intent);
		}
		else if (key.equals("keepScreenOn"))
			setScreenLockEnabled(((CheckBoxPreference) pref).isChecked());
		else if (key.equals("constantReceivingDirectory"))
			updateReceivingDirectorySummary();
	}
}
