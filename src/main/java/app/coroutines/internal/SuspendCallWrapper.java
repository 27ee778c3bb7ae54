/*
 * Turns a suspend block into a flow whose collection runs the block once against the collector,
 * passing the suspension marker through and replacing any other result with the unit value.
 */
package app.coroutines.internal;

import continuation.Resumable;

import core.VoidResult;

import functions.SuspendBlock;

import intrinsics.Suspension;

final class SuspendCallWrapper extends BaseFlow {
  private final SuspendBlock block;

  public SuspendCallWrapper(SuspendBlock block) {
    this.block = block;
  }

  @Override
  public Object collectSafely(ValueCollector scope, Resumable cont) {
    Object result = block.invoke(scope, cont);
    if (result == Suspension.suspendedMarker()) {
      return result;
    }
    return VoidResult.INSTANCE;
  }
}
