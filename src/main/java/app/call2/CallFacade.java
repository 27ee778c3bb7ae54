/*
 * Exposes a CallManager's call operations by direct delegation and adds one reentrant lock per
 * device. Callers serialise work on a single device by bracketing it with lockDevice and
 * unlockDevice on the same thread.
 */
package app.call2;

import app.call.CallContext;
import app.devices2.DeviceInfo;
import app.peer.Peer;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CallFacade {

    private final CallManager manager;
    private final Map<DeviceInfo, Lock> deviceLocks;

    public CallFacade(CallManager manager) {
        this.manager = manager;
        this.deviceLocks = new HashMap<>();
    }

    public CallContext getCall(DeviceInfo device) {
        return manager.getCall(device);
    }

    public int getCallCount() {
        return manager.getCallCount();
    }

    public void lockDevice(DeviceInfo device) {
        Lock lock;

        // Only the map lookup and lazy creation hold the facade's monitor. Waiting on the device
        // lock happens outside it, so a caller blocked on one device does not stall callers
        // working on other devices.
        synchronized (this) {
            lock = deviceLocks.get(device);

            if (lock == null) {
                lock = new ReentrantLock();
                // The lock created for a device stays in the map, so every later call for an equal
                // DeviceInfo gets the same lock.
                deviceLocks.put(device, lock);
            }
        }
        lock.lock();
    }

    public void markIncoming(DeviceInfo device) {
        manager.markIncoming(device);
    }

    public void finishCall(
            DeviceInfo device,
            CallContext.EndReason result,
            CallContext.OutgoingResult outcome,
            CallContext.AnswerResult failure) {
        manager.finishCall(device, result, outcome, failure);
    }

    public Peer changeState(
            DeviceInfo device,
            CallContext.State state) {

        return manager.changeState(device, state);
    }

    public boolean addCall(Peer peer,
                           CallContext.Direction direction) {
        return manager.addCall(peer, direction);
    }

    public void unlockDevice(DeviceInfo device) {
        Lock lock;

        synchronized (this) {
            lock = deviceLocks.get(device);

            // A device that was never locked has no lock, and unlocking it does nothing.
            if (lock == null)
                return;
        }
        lock.unlock();
    }
}
