package talkie.core.features.calls.activities;

import android.os.Bundle;
import android.view.KeyEvent;

import ui.incomingcall.IncomingCallFragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.SessionActivity;

/**
 * The screen that is shown for an incoming call.
 * <p>
 * This activity is a thin host around a single fragment that provides the UI of the screen.
 * In this case, the hosted fragment is {@link ui.incomingcall.IncomingCallFragment}.
 *
 * @see ui.incomingcall.IncomingCallFragment
 */
public class IncomingCallActivity extends SessionActivity
{
    /**
     * Set in onInit on both the fresh and the restored path; the key handlers below assume it is
     * non-null.
     */
    private IncomingCallFragment fragment;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back declines, the call key dismisses and the end-call key ends the call; every other
        // key keeps its default handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:

                fragment.declineCall();
                break;

            case KeyEvent.KEYCODE_CALL:

                fragment.dismissCall();
                break;

            case KeyEvent.KEYCODE_ENDCALL:

                fragment.endCall();
                break;

            default:

                return super.onKeyDown(keyCode, event);
        }

        // don't propagate these keys
        return true;
    }

    @Override
    protected void onInit(ActivityBundle screenContext, Bundle savedStateBundle)
    {
        setContentView(LayoutIds.activityContainer);

        // if restoring, the system will make sure the fragment get recreated with same state args
        if (savedStateBundle != null)
        {
            // get the hosted fragment
            fragment = (IncomingCallFragment) getSupportFragmentManager().findFragmentById(ViewIds.container);
            // The field itself is not kept across recreation, so it is looked up again from the
            // restored container.
            return;
        }

        // create hosted fragment and set the same arguments from the screen intent
        fragment = new IncomingCallFragment();
        fragment.setArguments(getIntent().getExtras());

        // add the fragment to the screen
        getSupportFragmentManager().beginTransaction().add(ViewIds.container, fragment).commit();
    }
}
