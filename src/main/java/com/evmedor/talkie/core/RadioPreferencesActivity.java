/*
 * Shows the app's settings screen from a preferences resource, keeps each list and text
 * preference's summary matching its stored value, and reacts to certain keys as they change.
 * onCreate applies the language, inflates the screen, fills all summaries and then registers as a
 * shared preferences listener, which onDestroy removes again. A static field records the newest
 * instance so that onResume finishes any older one. A language change restarts the activity so its
 * texts load again. That change may be seen live by the listener, or found in onResume by
 * comparing against the language read at creation.
 */
package com.evmedor.talkie.core;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.MenuItem;

import com.evmedor.talkie.common.ui.AppCompatPreferenceActivity;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.core.AppConfig;
import com.evmedor.talkie.core.core.preferences.AppPreferences;
import com.evmedor.talkie.core.core.preferences.CustomDialogPreference;
import com.evmedor.talkie.core.core.preferences.ListPreferenceMultiSelect;
import com.evmedor.talkie.core.core.services.RadioService;
import com.evmedor.talkie.ui.fileexplorer.FileExplorerActivity;

public class RadioPreferencesActivity extends AppCompatPreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set in onCreate; onResume finishes any instance that is not this newest one.
	 */
	private static RadioPreferencesActivity activeInstance = null;
	private final AppPreferences appPreferences = AppComponents.app.preferences;

	/**
	 * Language read at creation, compared in onResume to detect a change made while this screen
	 * was not in front.
	 */
	private String initialLanguage;

	private void updateReceivingDirSummary() {
		if (receivingDirectoryPref != null) {
			receivingDirectoryPref
					.setSummary(AppComponents.app.preferences.getReceivingDirDisplay());
		}
	}

	private Preference receivingDirectoryPref;

	/**
	 * Updates the summary of the given Preference object to match its current
	 * value.
	 */
	private void updateSummary(Preference p) {

		// Multi-select lists are excluded, so only plain lists show the label of their chosen
		// value. A null preference or any other type matches neither branch and keeps its summary.
		if (!(p instanceof ListPreferenceMultiSelect)
				&& p instanceof ListPreference) {
			ListPreference lp = (ListPreference) p;
			p.setSummary(lp.getEntry());

		}

		if (p instanceof EditTextPreference) {

			EditTextPreference r = (EditTextPreference) p;
			p.setSummary(r.getText());
		}

	}

	/**
	 * update summaries to display the actual value of each preferences
	 */
	private void updateSummaries(PreferenceGroup p) {
		// Walks the tree depth first, recursing into categories and screens. Custom dialog,
		// multi-select and checkbox items keep their own summaries.
		for (int cpt = 0; cpt < p.getPreferenceCount(); cpt++) {
			Preference pref = p.getPreference(cpt);
			if (pref instanceof PreferenceGroup) {
				updateSummaries((PreferenceGroup) pref);
			} else if (!(pref instanceof CustomDialogPreference)
					&& !(pref instanceof ListPreferenceMultiSelect)
					&& !(pref instanceof CheckBoxPreference))
				updateSummary(pref);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		appPreferences.applyLanguage();
	}

	@SuppressLint("DefaultLocale")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Captured before applyLanguage so onResume can tell whether the language changed
		// afterwards.
		initialLanguage = appPreferences.getLanguage();
		appPreferences.applyLanguage();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		addPreferencesFromResource(AppComponents.resources
				.getPreferencesResId());
		setTitle(CoreStrings.preferences_title_preferences);
		// Marks this as the newest instance before its onResume runs.
		activeInstance = this;

		// Update summary of all preferences
		updateSummaries(getPreferenceScreen());
		// Registered only after the initial summaries are filled, and paired with the unregister
		// call in onDestroy.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		CheckBoxPreference useAnalyticsPreference = (CheckBoxPreference) findPreference("useAnalytics");
		if (AppConfig.isFreeEdition) {
			useAnalyticsPreference.setEnabled(false);
			useAnalyticsPreference
					.setSummary(CoreStrings.preferences_activity_useStatisticsDescriptionFree);
		}

		// Screen lock is only editable while keep screen on is off; onSharedPreferenceChanged
		// keeps this in step.
		findPreference("screenLock").setEnabled(
				!AppComponents.app.preferences.getKeepScreenOn());

		// Tapping the directory item opens the file explorer, passing mode 3 and the service's
		// update directory action as extras.
		receivingDirectoryPref = findPreference("constantReceivingDirectory");
		if (receivingDirectoryPref != null) {
			Intent i = new Intent(this, FileExplorerActivity.class);
			i.putExtra("mode", 3);
			i.putExtra("action", RadioService.ACTION_UPDATE_FILE_DIRECTORY);
			receivingDirectoryPref.setIntent(i);
			updateReceivingDirSummary();
		}
	}

	@Override
	protected void onDestroy() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);

		}

		return handled;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AppComponents.isAppAlive()) {
			finish();
			return;
		}
		// Only the most recently created instance stays open; any older one closes itself.
		if (activeInstance != this) {
			finish();
			return;
		}
		// If the language changed while this screen was away, it restarts with the same extras so
		// every text reloads. Otherwise the language is applied again and the screen view is
		// reported to analytics.
		if (!TextUtils.equals(appPreferences.getLanguage(), initialLanguage)) {
			Intent activityIntent = new Intent(this, getClass());
			if (getIntent().getExtras() != null)
				activityIntent.putExtras(getIntent().getExtras());
			finish();
			startActivity(activityIntent);
		} else {
			appPreferences.applyLanguage();

			AppComponents.app.analytics.trackScreen("Settings");
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

		// findPreference gives null for a key not on this screen. updateSummary then does nothing,
		// but the key checks below still run.
		Preference pref = findPreference(key);
		// Update the summary
		updateSummary(pref);

		// A restart without animation reloads every text in the chosen language.
		if (key.equals("language")) {

			Intent i = new Intent();
			i.setClass(this, RadioPreferencesActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			finish();
			startActivity(i);

		} else if (key.equals("keepScreenOn")) {

			// The new checked state of keepScreenOn toggles the screen lock item.
			findPreference("screenLock").setEnabled(
					!((CheckBoxPreference) pref).isChecked());

		} else if (key.equals("constantReceivingDirectory")) {
			updateReceivingDirSummary();
		}
	}
}
