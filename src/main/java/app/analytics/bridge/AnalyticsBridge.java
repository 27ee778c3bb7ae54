/*
 * Connects a connector that becomes available later to event and crash-handler users who may
 * arrive before it does. Until then, events go to a no-op event listener, and crash handlers go to
 * a no-op delegate and are also kept in a pending list. When the connector is ready, a receiver is
 * registered on it. The pending handlers are then replayed into a new event logger, and both
 * volatile delegates are swapped under the object lock. The listeners returned by the public
 * getters read the current delegate on each call, so listeners obtained early reach the real
 * targets after the swap.
 */
package app.analytics.bridge;

import android.os.Bundle;

import connector.AnalyticsConnector;

import deferred.AnalyticsProvider;
import deferred.ValueProvider;

import events.AnalyticsEventLogger;
import events.AnalyticsWrapper;
import events.EventListener;
import events.NoOpEventListener;
import events.TimedEventQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import listeners.CrashEventHandler;
import listeners.CrashListener;
import listeners.NoOpCrashListener;

import logging.AppLogger;

public class AnalyticsBridge {

  private final AnalyticsProvider analyticsProvider;
  /**
   * Read on every logged event, and replaced once, from the no-op listener to the timed queue,
   * after the connector registers.
   */
  private volatile EventListener analyticsListener;
  private volatile CrashListener listenerDelegate;
  /**
   * Handlers added while the delegate is still the no-op one; it is only touched inside the object
   * lock.
   */
  private final List<CrashEventHandler> pendingListeners;

  public AnalyticsBridge(AnalyticsProvider analyticsProvider) {
    this(analyticsProvider, new NoOpCrashListener(), new NoOpEventListener());
  }

  public AnalyticsBridge(
      AnalyticsProvider analyticsProvider, CrashListener noopListener, EventListener noopAnalytics) {
    this.analyticsProvider = analyticsProvider;
    this.listenerDelegate = noopListener;
    this.pendingListeners = new ArrayList<>();
    this.analyticsListener = noopAnalytics;
    // Called last, so every field is set before the callback can reach onConnectorReady.
    registerWhenAvailable();
  }

  private void registerWhenAvailable() {
    analyticsProvider.whenAvailable(
        provider -> {
          onConnectorReady(provider);
        });
  }

  private void logEvent(String name, Bundle params) {
    this.analyticsListener.onEvent(name, params);
  }

  private void addListener(CrashEventHandler handler) {
    synchronized (this) {
      // Handlers added before the connector is ready are replayed once it is.
      if (listenerDelegate instanceof NoOpCrashListener) {
        pendingListeners.add(handler);
      }
      // Runs in both cases; after the swap the delegate is the event logger, so late handlers are
      // registered with it directly instead of being queued.
      listenerDelegate.registerHandler(handler);
    }
  }

  private void onConnectorReady(ValueProvider provider) {
    AppLogger.getLogger().debug("AnalyticsConnector now available.");
    AnalyticsConnector connector = (AnalyticsConnector) provider.get();
    AnalyticsWrapper wrapper = new AnalyticsWrapper(connector);
    ConnectorEventReceiver realListener = new ConnectorEventReceiver();
    // A null handle means neither origin accepted the receiver, and the bridge then keeps its
    // no-op delegates.
    if (registerListener(connector, realListener) == null) {
      AppLogger.getLogger()
          .warn("Could not register Firebase Analytics listener; a listener is already registered.");
      return;
    }
    AppLogger.getLogger().debug("Registered Firebase Analytics listener.");
    AnalyticsEventLogger eventLogger = new AnalyticsEventLogger();
    // Events go to a queue that wraps the connector, built with a 500 ms interval.
    TimedEventQueue queue = new TimedEventQueue(wrapper, 500, TimeUnit.MILLISECONDS);
    // Replay and swap share the lock with addListener, so a handler added concurrently is either
    // in the pending list before the replay or registered with the event logger after it, and is
    // never lost between the two.
    synchronized (this) {
      for (CrashEventHandler handler : pendingListeners) {
        eventLogger.registerHandler(handler);
      }
      realListener.setCrashListener(eventLogger);
      realListener.setEventListener(queue);
      this.listenerDelegate = eventLogger;
      this.analyticsListener = queue;
    }
  }

  private static AnalyticsConnector.ConnectorListenerHandle registerListener(
      AnalyticsConnector connector, ConnectorEventReceiver handler) {
    // Tries the "clx" origin first and falls back to "crash" only when that returns null; the
    // warning is logged only if the fallback succeeds.
    AnalyticsConnector.ConnectorListenerHandle registration = connector.register("clx", handler);
    if (registration == null) {
      AppLogger.getLogger().debug("Could not register AnalyticsConnectorListener with Crashlytics origin.");
      AnalyticsConnector.ConnectorListenerHandle fallback = connector.register("crash", handler);
      if (fallback != null) {
        AppLogger.getLogger()
            .warn(
                "A new version of the Google Analytics for Firebase SDK is now available. For improved"
                    + " performance and compatibility with Crashlytics, please update to the latest"
                    + " version.");
      }
      return fallback;
    }
    return registration;
  }

  public EventListener getLogListener() {
    // Defers to logEvent, so it follows whichever listener is current at call time rather than the
    // one present when this getter ran.
    return (name, params) -> logEvent(name, params);
  }

  public CrashListener getListenerProxy() {
    // Like the log listener, each call goes through addListener and sees the delegate current at
    // that moment.
    return handler -> addListener(handler);
  }
}
