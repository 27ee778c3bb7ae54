package app.settings;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.common.AppServices;
import app.share2.SessionTracker;

/**
 * Fragment with a ScreenState scope and optional tracking keyed by getScreenTag.
 */
public abstract class ScopedFragment extends Fragment {

    private ScreenState screenState;
    private SessionTracker analytics;

    @Override
    public void onResume() {
        super.onResume();
        if (null != analytics) analytics.start(getScreenTag());
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenState = AppServices.errorSink.load(this);
        // analytics is set only for a non-null tag, so a null tag turns off the calls in onResume and
        // onPause.
        if (getScreenTag() != null) analytics = screenState.nav.connection;

        onCreateScope(screenState, AppServices.logSink);
        onInitData(AppServices.logSink, savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        onDestroyScope();

        // Saved with the same key that load used in onCreate.
        AppServices.errorSink.save(this);
        screenState = null;
    }

    protected abstract String getScreenTag();

    protected void onCreateScope(ScreenState screen, ActivityBundle userSession) {
    }

    protected void onDestroyScope() {
    }

    protected void onInitData(ActivityBundle userSession, Bundle savedInstanceState) {
    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != analytics) analytics.onFinished(getScreenTag());
    }
}
