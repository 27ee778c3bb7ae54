/*
 * AppCompatActivity counterpart of ScopedActivity with the same cycle: the scope is loaded in
 * onCreate, hooks run, the activity finishes when the lifecycle source stops, and the scope is
 * saved in onDestroy. onResume adds an EULA gate: unless the user is logged in, the EULA is
 * skipped or accepted, or this is EulaActivity, EulaActivity is launched. Subclasses can turn off
 * the language restart through shouldRestartOnChange.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import talkie.core.activities.others.eula.EulaActivity;

import app.common.AppPreferences;
import app.common.AppServices;
import app.connection3.StateSource;
import app.flags.RuntimeFlags;
import app.locale.LocaleWrapper;
import app.share2.SessionTracker;

public abstract class SessionActivity extends AppCompatActivity {

    private AppPreferences settings;

    /**
     * Language read at creation; onResume compares it with the current setting.
     */
    private String language;

    /**
     * Kept for onResume's login check as well as for the hooks.
     */
    private ActivityBundle userSession;
    private ScreenState screenState;
    private SessionTracker analytics;

    private StateSource.StopListener finishListener = new StateSource.StopListener() {
        @Override
        public void onStopped(StateSource source) {
            finish();
        }
    };


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }


    @Override
    public void finish() {
        analytics.markCompleted();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        analytics.markCancelled();
        finish();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScopeProvider dropper = AppServices.errorSink;
        screenState = dropper.load(this);

        userSession = AppServices.logSink;
        settings = screenState.config;

        analytics = screenState.nav.connection;
        language = settings.getLanguage();

        // onScreenReady runs before onInit, both before the stop listener is attached.
        onScreenReady(screenState, userSession);
        onInit(userSession, savedInstanceState);

        screenState.lifecycle.addListener(finishListener);
        // Covers a lifecycle source that was already stopped when the screen was created.
        if (screenState.lifecycle.isStopped()) finish();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        screenState.lifecycle.removeListener(finishListener);

        onReleased();

        // Saved with the same key used by load in onCreate.
        AppServices.errorSink.save(this);
        screenState = null;
    }

    protected void releaseServices() {
        // reset takes no key, so it acts on the provider as a whole, not on this screen's entry.
        AppServices.errorSink.reset();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            analytics.markCancelled();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        String currentLanguage = settings.getLanguage();

        // When shouldRestartOnChange returns false, a language change falls through to the EULA
        // check instead of restarting.
        if (shouldRestartOnChange() && !currentLanguage.equals(language)) {

            Intent intent = new Intent(this, getClass());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            finish();
            startActivity(intent);

        } else if (userSession.isLoggedIn() || RuntimeFlags.eulaSkipped || settings.getVersionOfAcceptedEula() != 0 || getClass() == EulaActivity.class) {
            //happy scenario. Activity continues to live

        } else {
            // Reached only when none of the conditions hold: not logged in, no skip flag, accepted
            // EULA version 0, and not EulaActivity itself, so the EULA screen never launches
            // itself.
            final Intent eulaIntent = new Intent(this, EulaActivity.class);
            eulaIntent.putExtra("needSubmit", true);

            // Posted to this thread's Handler so the launch runs after onResume returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    startActivity(eulaIntent);
                }
            });

        }
    }


    protected void onScreenReady(ScreenState screen, ActivityBundle userSession) {
    }

    protected abstract void onInit(ActivityBundle userSession, Bundle savedInstanceState);

    protected void onReleased() {

    }

    /**
     * Default true; subclasses return false to stay alive across a language change.
     */
    protected boolean shouldRestartOnChange() {
        return true;
    }
}
