/*
 * Base for the app's activities. onCreate initializes AppComponents and caches preferences,
 * settings and hooks before super.onCreate, then records and applies the language. onResume
 * finishes the activity if the components are not initialized, restarts it with the same extras if
 * the language changed, and otherwise reapplies the language and may open EulaActivity. finish,
 * back and the home button all pass through activityHooks.
 */
package com.evmedor.talkie.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.MenuItem;

import com.evmedor.talkie.core.core.ActivityHooks;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.core.UserSettings;
import com.evmedor.talkie.core.core.preferences.AppPreferences;

public class BaseActivity extends AppCompatActivity {

    /**
     * Language in effect at onCreate, compared in onResume to detect a change.
     */
    private String language;

    private AppPreferences preferences;
    private UserSettings userSettings;
    private ActivityHooks activityHooks;

    /**
     * The shared components are read in onCreate, after AppComponents.initialize has run.
     */
    public BaseActivity() {
    }

    /**
     * Subclasses return false to keep running, without restarting, after a language change.
     */
    protected boolean shouldRestartOnLanguageChange() {
        return true;
    }

    @Override
    public void finish() {
        activityHooks.onFinish();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        activityHooks.onBackPressed();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        preferences.applyLanguage();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the fields below and getLanguage depend on the initialized components.
        AppComponents.initialize(getApplicationContext());
        preferences = AppComponents.services.preferences;
        userSettings = AppComponents.userSettings;
        activityHooks = AppComponents.services.activityHooks;
        super.onCreate(savedInstanceState);
        language = preferences.getLanguage();
        preferences.applyLanguage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            activityHooks.onBackPressed();
            finish();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!AppComponents.isInitialized()) {
            finish();
            return;
        }

        // restart the activity when the app language has changed
        if (!TextUtils.equals(preferences.getLanguage(), language) && shouldRestartOnLanguageChange()) {
            // Restarts the same concrete class with the original extras, finishing this instance
            // before starting the new one.
            final Intent intent = new Intent(this, getClass());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            finish();
            startActivity(intent);
            return ;
        }
        preferences.applyLanguage();

        // go to the eula page while it still has to be submitted
        if (!userSettings.isTabbedMode() && preferences.getEulaVersion() == 0 && getClass() != EulaActivity.class) {
            Intent intent = new Intent(this, EulaActivity.class);
            intent.putExtra("needSubmit", true);
            startActivity(intent);
        }
    }
}
