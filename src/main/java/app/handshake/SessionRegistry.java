/*
 * Tracks at most one HandshakeSession per DeviceInfo and turns each finished session into a call
 * update. A HandshakeSession calls resolveAddress to get an audio slot and onSessionFinished when
 * it ends; the registry maps the outcome to an AnswerResult, moves the call to Talking or finishes
 * it, and then drops the session. lock guards only the sessions map, while call changes run under
 * requestStore's per-device lock.
 */
package app.handshake;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.call.CallContext;
import app.call2.CallFacade;
import app.devices2.DeviceInfo;
import app.peer.Peer;
import app.request.RequestHandler;

import audio.AudioSessionController;

import voice.AudioFrame;
import voice.StreamListener;

public class SessionRegistry {
  private final Object lock;
  private final CallFacade requestStore;
  private final RequestHandler answerValidator;
  private final AudioSessionController peerResolver;
  /**
   * Keyed by DeviceInfo, with HandshakeSession values.
   */
  private final Map sessions;

  public SessionRegistry(CallFacade r, RequestHandler validator, AudioSessionController resolver) {
    lock = new Object();
    requestStore = r;
    answerValidator = validator;
    peerResolver = resolver;
    sessions = new HashMap();
  }

  private void reportFailure(Peer peer, CallContext.AnswerResult result) {
    final DeviceInfo info = peer.getUser();
    // The slot is released before the device lock is taken, and the call is finished only if it is
    // still in OutgoingRequest or CancellingOutgoingRequest, so a call that has moved on is left
    // alone.
    peerResolver.releaseSlot(peer.getId());
    requestStore.lockDevice(info);
    final CallContext call = requestStore.getCall(info);
    if (call != null && (call.getState() == CallContext.State.OutgoingRequest || call.getState() == CallContext.State.CancellingOutgoingRequest)) {
      requestStore.finishCall(info, CallContext.EndReason.OutgoingRequestCancelled, null, result);
    }
    requestStore.unlockDevice(info);
  }

  private void reportSuccess(Peer peer, StreamListener key, AudioFrame params) {
    final DeviceInfo info = peer.getUser();
    requestStore.lockDevice(info);
    CallContext call = requestStore.getCall(info);
    if (call != null && call.getState() == CallContext.State.OutgoingRequest) {
      // If answerValidator rejects the negotiated key and params, the slot is released and the
      // call ends as IncorrectAnswer instead of moving to Talking.
      if (answerValidator.handle(peer, key, params)) {
        requestStore.changeState(info, CallContext.State.Talking);
      } else {
        peerResolver.releaseSlot(peer.getId());
        requestStore.finishCall(info, CallContext.EndReason.OutgoingRequestCancelled, null, CallContext.AnswerResult.IncorrectAnswer);
      }
    }
    requestStore.unlockDevice(info);
  }

  public void cancelAll() {
    List list = null;
    synchronized (lock) {
      // Copies the sessions under the lock and cancels them outside it, so cancel4 runs without
      // lock held; a session past its point of no return returns false and is left running.
      list = new ArrayList(sessions.values());
    }

    Iterator iterator = list.iterator();
    while(iterator.hasNext()) {
      HandshakeSession session = (HandshakeSession)iterator.next();
      session.cancel4();
    }
  }

  public boolean tryCancel(DeviceInfo user) {
    synchronized (lock) {
      HandshakeSession session = (HandshakeSession)sessions.get(user);
      if (session != null) {
        // Returns cancel4's result; the method returns false both when the user has no session and
        // when that session can no longer be cancelled.
        if (session.cancel4()) {
          return true;
        } else {
          return false;
        }
      }
    }
    return false;
  }

  public AudioSessionController.Slot resolveAddress(HandshakeSession session) {
    return peerResolver.acquireSlot(session.getPeer().getId());
  }

  public void onSessionFinished(HandshakeSession session) {
    HandshakeSession.SessionOutcome result = session.getOutcome();
    DeviceInfo info = session.getPeer().getUser();

    synchronized (lock) {
      HandshakeSession current = (HandshakeSession)sessions.get(info);
      // A session already replaced by registerSession is no longer current, so its outcome is
      // dropped without touching the call.
      if (session != current) {
        return;
      }
    }

    if (result != HandshakeSession.SessionOutcome.Accepted) {
      CallContext.AnswerResult reason;
      if (result == HandshakeSession.SessionOutcome.NoAnswerReceived) {
        reason = CallContext.AnswerResult.NoAnswer;
      } else if (result == HandshakeSession.SessionOutcome.NetworkProblem) {
        reason = CallContext.AnswerResult.NetworkProblem;
      } else if (result == HandshakeSession.SessionOutcome.IncorrectNetworkAnswer) {
        reason = CallContext.AnswerResult.IncorrectAnswer;
      } else if (result == HandshakeSession.SessionOutcome.Declined) {
        reason = CallContext.AnswerResult.Declined;
      } else if (result == HandshakeSession.SessionOutcome.Aborted) {
        reason = CallContext.AnswerResult.Aborted;
      } else {
        // Reached only for the None outcome, which is reported as NetworkProblem.
        reason = CallContext.AnswerResult.NetworkProblem;
      }
      reportFailure(session.getPeer(), reason);
    } else {
      reportSuccess(session.getPeer(), session.getSessionKey(), session.getSessionParams());
    }

    synchronized (lock) {
      HandshakeSession current = (HandshakeSession)sessions.get(info);
      // Removed only if still current, since a new session may have been registered for the same
      // user while the call was being updated.
      if (session == current) {
        sessions.remove(info);
      }
    }
  }

  public void registerSession(HandshakeSession session) {
    DeviceInfo user = session.getPeer().getUser();
    synchronized (lock) {
      HandshakeSession existing = (HandshakeSession)sessions.get(user);
      // A still-cancellable session, or one that has already finished and not yet left the map, is
      // replaced. One past its point of no return and still running wins instead, and the new
      // session is aborted and never registered, so its isReady reports false.
      if (existing != null) {
        if (existing.cancel4() || existing.getOutcome() != HandshakeSession.SessionOutcome.None) {
          sessions.remove(user);
        } else {
          session.cancel4();
          return;
        }
      }
      sessions.put(user, session);
    }
  }
}
