/*
 * Holds at most one suspended waiter in a single atomically updated state slot, which acts as a
 * one-shot resume signal. The state is null when the slot is free, the idle marker once acquired,
 * the pending marker when a resume came with no waiter, or the waiting continuation itself.
 * awaitResume parks a continuation by swapping idle for it. resumeWaiters either resumes that
 * continuation or leaves the pending marker so the next await returns at once, and release frees
 * the slot.
 */
package app.coroutines.internal;

import cancellable.CancellableResumable;

import checks.Checks;

import continuation.Resumable;

import core.Outcome;
import core.VoidResult;

import intrinsics.Suspension;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import probes.SuspendProbes;

import slots.SlotArrays;
import slots.SlotBase;

final class CancellableSlot extends SlotBase {
  private volatile Object _state;
  private static final AtomicReferenceFieldUpdater STATE_UPDATER = AtomicReferenceFieldUpdater.newUpdater(CancellableSlot.class, Object.class, "_state");

  public CancellableSlot() {}

  public static final AtomicReferenceFieldUpdater getStateUpdater() {
    return STATE_UPDATER;
  }

  @Override
  public boolean tryAcquire(Object waiter) {
    return tryEnqueue((StateHolder)waiter);
  }
  @Override
  public Resumable[] release(Object waiter) {
    return removeAllNodes((StateHolder)waiter);
  }

  public boolean tryEnqueue(StateHolder waiter) {
    // Acquisition succeeds only on a free slot, and an acquired slot starts idle.
    if (STATE_UPDATER.get(this) != null) return false;
    STATE_UPDATER.set(this, SlotStates.idle());
    return true;
  }

  public final Object awaitResume(Resumable cont) {
    CancellableResumable cancellable = new CancellableResumable(Suspension.intercepted(cont), 1);
    cancellable.initCancellability();
    // When the swap fails, for example because resumeWaiters already left the pending marker, the
    // continuation is resumed at once with the unit value instead of being parked.
    if (!getStateUpdater().compareAndSet(this, SlotStates.idle(), cancellable)) {
      Outcome.Companion companion = Outcome.COMPANION;
      cancellable.resumeWith(Outcome.of(VoidResult.INSTANCE)); 
    }
    Object coroutineSuspended = cancellable.getResult();
    if (coroutineSuspended == Suspension.suspendedMarker()) {
       SuspendProbes.onSuspended(cont);         
    }
    
    // Returns the suspension marker when parked; otherwise returns the unit value, whatever result
    // the continuation held.
    if (coroutineSuspended == Suspension.suspendedMarker()) return coroutineSuspended;
    return VoidResult.INSTANCE; 
  }

  public final boolean tryCancel() {
    Object prev = STATE_UPDATER.getAndSet(this, SlotStates.idle());
    Checks.checkNotNull(prev);
    // Resets the state to idle and returns true only if a resume had been left pending.
    return prev == SlotStates.pending();
  }


  public Resumable[] removeAllNodes(StateHolder waiter) {
    // Frees the slot so tryEnqueue can succeed again; no continuations are handed back.
    STATE_UPDATER.set(this, null); 
    return SlotArrays.EMPTY_RESUMABLES;
  }

  public final void resumeWaiters() {
    AtomicReferenceFieldUpdater ref = STATE_UPDATER;
    while (true) {
       Object curState = ref.get(this); 
       
       // A free slot or a resume already left pending makes this call a no-op.
       if (curState == null) return;
       
       Object cancelled = SlotStates.pending(); 
       if (curState == cancelled) return;

    
       Object noWaiter = SlotStates.idle();
       if (curState == noWaiter) {     
          // No waiter yet: record the pending marker so the next awaitResume completes without
          // suspending; a lost race re-reads the state.
          if (!ref.compareAndSet(this, curState, cancelled)) continue;
          return; 
       } else {
     
          // A parked continuation: reset to idle first, so only the thread that wins this swap
          // resumes it.
          if (!ref.compareAndSet(this, curState, noWaiter)) continue;

          Resumable waiter = (CancellableResumable)curState; 
          Outcome.Companion companion = Outcome.COMPANION;
          waiter.resumeWith(Outcome.of(VoidResult.INSTANCE));
          return;
       }
    }
  }
  
}
