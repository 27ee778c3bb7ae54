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
    public void A3() {
        super.A3();
        if (null != analytics) analytics.start(getScreenTag());
    }

    @Override
    public final void f3(Bundle savedInstanceState) {
        super.f3(savedInstanceState);
        screenState = AppServices.errorSink.load(this);
        // analytics is set only for a non-null tag, so a null tag turns off the calls in A3 and
        // v3.
        if (getScreenTag() != null) analytics = screenState.nav.connection;

        onCreateScope(screenState, AppServices.logSink);
        onInitData(AppServices.logSink, savedInstanceState);
    }

    @Override
    public final void k3() {
        super.k3();

        onDestroyScope();

        // Saved with the same key that load used in f3.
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
    public void v3() {
        super.v3();
        if (null != analytics) analytics.onFinished(getScreenTag());
    }
}
