/*
 * Pairs the audio settings controller, exposed as a CallSession, with the CallManagerApi that
 * CallFactory.create builds beside it, so callers get both from one object.
 */
package app.call;

import app.session3.CallSession;
import app.voicechat.service.AudioSettingsController;

public class CallSessionHandle {

    private final AudioSettingsController callSession;
    private final CallManagerApi callState;

    public CallSessionHandle(AudioSettingsController session, CallManagerApi state) {
        super();
        this.callSession = session;
        callState = state;
    }

    public CallManagerApi getCallState() {
        return callState;
    }

    public CallSession getCallSession() {
        return callSession;
    }
}
