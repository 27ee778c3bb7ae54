package app.settings;

import android.os.Bundle;

import app.common.AppServices;

/**
 * Dialog variant of the scope lifecycle. onCreate and onDestroy are final; subclasses use onCreateScope,
 * onInitData and onDestroyScope.
 */
public class ScopedDialogFragment extends androidx.fragment.app.DialogFragment {

    private ScreenState screenState;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scope is loaded after super and saved in onDestroy under the same key. screenState is null
        // after onDestroy.
        screenState = AppServices.errorSink.load(this);

        onCreateScope(screenState, AppServices.logSink);
        onInitData(AppServices.logSink, savedInstanceState);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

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
