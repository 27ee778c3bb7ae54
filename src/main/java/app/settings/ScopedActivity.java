/*
 * Base for preference screens that take their scope from AppServices.errorSink, keyed by the
 * activity itself. onCreate loads the ScreenState, hands it to onCreateScope and then onInitData,
 * and finishes the activity when the state's lifecycle source stops. onDestroy detaches, releases
 * and saves under the same key. onResume restarts the screen when the language setting changed,
 * and SessionTracker is told about starts, finishes and cancels.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import app.common.AppPreferences;
import app.common.AppServices;
import app.connection3.StateSource;
import app.locale.LocaleWrapper;
import app.share2.SessionTracker;

public abstract class ScopedActivity extends DelegatingPreferenceActivity {

    private AppPreferences settings;

    /**
     * Language read at creation; onResume compares it with the current setting.
     */
    private String lastSignature;

    private ScreenState screenState;

    /**
     * Added in onCreate and removed in onDestroy, so a stop of the shared lifecycle finishes only
     * live screens.
     */
    private StateSource.StopListener finishListener = new StateSource.StopListener() {
        @Override
        public void onStopped(StateSource source) {
            finish();
        }
    };

    private SessionTracker analytics;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Every instance is created with the locale-wrapped context, which is why a restart
        // applies a new language.
        super.attachBaseContext(LocaleWrapper.wrap(newBase));
    }

    @Override
    public void finish() {
        // Back and home call markCancelled and then this method, so those paths record a cancel
        // followed by a completion.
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

        ScopeProvider provider = AppServices.errorSink;
        screenState = provider.load(this);

        settings = screenState.config;
        // analytics must be set here before any finish call, since finish uses it.
        analytics = screenState.nav.connection;

        lastSignature = settings.getLanguage();

        // Subclass hooks run after the scope is loaded and before the stop listener is attached.
        onCreateScope(screenState, AppServices.logSink);
        onInitData(AppServices.logSink, savedInstanceState);

        screenState.lifecycle.addListener(finishListener);
        // The listener covers later stops; this check covers a source that was already stopped at
        // creation.
        if (screenState.lifecycle.isStopped()) finish();
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        screenState.lifecycle.removeListener(finishListener);

        onReleaseScope();

        // Saved with the same key used by load in onCreate; screenState is null afterwards.
        AppServices.errorSink.save(this);
        screenState = null;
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
    public void onPause() {
        super.onPause();
        analytics.onFinished(getScreenTag());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // E.g. "en" at creation and "de" now: the activity finishes and relaunches its own class
        // with the same extras, and analytics.start is skipped on that path.
        if (!settings.getLanguage().equals(lastSignature)) {

            Intent intent = new Intent(this, getClass());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }

            finish();
            startActivity(intent);

        } else {
            analytics.start(getScreenTag());
        }
    }

    protected abstract String getScreenTag();

    /**
     * Called before onInitData in onCreate.
     */
    protected abstract void onCreateScope(ScreenState screen, ActivityBundle userSession);

    protected void onReleaseScope() {
    }

    protected abstract void onInitData(ActivityBundle userSession, Bundle savedInstanceState);
}
