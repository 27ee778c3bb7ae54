package app.settings;

import android.os.Bundle;

import app.common.AppServices;

/**
 * Dialog variant of the scope lifecycle. f3 and k3 are final; subclasses use onCreateScope,
 * onInitData and onDestroyScope.
 */
public class ScopedDialogFragment extends androidx.fragment.app.d_2 {

    private ScreenState screenState;

    @Override
    public final void f3(Bundle savedInstanceState) {
        super.f3(savedInstanceState);
        // The scope is loaded after super and saved in k3 under the same key. screenState is null
        // after k3.
        screenState = AppServices.errorSink.load(this);

        onCreateScope(screenState, AppServices.logSink);
        onInitData(AppServices.logSink, savedInstanceState);
    }

    @Override
    public final void k3() {
        super.k3();

        onDestroyScope();
        AppServices.errorSink.save(this);
        screenState = null;
    }

    protected void onCreateScope(ScreenState screen, ActivityBundle userSession) {
    }

    protected void onDestroyScope() {
    }

    protected void onInitData(ActivityBundle userSession, Bundle savedInstanceState) {
    }

}
