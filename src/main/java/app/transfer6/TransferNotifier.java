/*
 * Checks the call state of a task's peer device before and after its handshake. Before, it marks
 * the task to resume when that device has no call in the Talking state. After, it passes the
 * task's negotiated params and session info to the request handler when a Talking call exists.
 */
package app.transfer6;

import app.call.CallContext;

import app.call2.CallFacade;

import app.devices2.DeviceInfo;

import app.request.RequestHandler;

public class TransferNotifier {
    private final CallFacade voiceManager;
    private final RequestHandler notifier;

    public TransferNotifier(CallFacade voiceManager, RequestHandler notifier) {
        this.voiceManager = voiceManager;
        this.notifier = notifier;
    }

    public void notifyIfTalking(TransferTask task) {
        DeviceInfo device = task.getPeerInfo().getUser();
        // The call lookup and the handoff run between lockDevice and unlockDevice for the same
        // device.
        this.voiceManager.lockDevice(device);

        CallContext voice = this.voiceManager.getCall(device);
        // This runs even after a failed exchange, in which case the params and session info passed
        // on are still null.
        if (voice != null && voice.getState() == CallContext.State.Talking) {
            this.notifier.handleAsync(
                    voice.getPeer(),
                    task.getNegotiatedParams(),
                    task.getSessionInfo()
            );
        }

        this.voiceManager.unlockDevice(device);
    }

    public void pauseIfNotTalking(TransferTask task) {
        DeviceInfo device = task.getPeerInfo().getUser();
        CallContext voice = this.voiceManager.getCall(device);

        // This is the same Talking test as notifyIfTalking, inverted, but here the device is not
        // locked.
        if (voice == null || voice.getState() != CallContext.State.Talking) {
            task.setResume(true);
        }
    }
}
