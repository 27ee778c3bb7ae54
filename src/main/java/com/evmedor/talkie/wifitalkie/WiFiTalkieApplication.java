/*
 * Prepares the app process at launch by running startup, setting the lite flag from the subclass,
 * installing hooks and initializing shared components, then routing uncaught exceptions to
 * analytics when a tracker is available.
 */
package com.evmedor.talkie.wifitalkie;

import bootstrap.core.startup.Startup;

import android.app.Application;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.Tracker;
import com.evmedor.talkie.core.core.AppConfig;
import com.evmedor.talkie.core.core.AppComponents;

public abstract class WiFiTalkieApplication extends Application
{

	/**
	 * Each concrete subclass decides the edition; returning false makes the app lite.
	 */
	protected abstract boolean isFull();

	@Override
	public void onCreate()
	{
		Startup.run();

		AppConfig.lite = !isFull();
		// Hooks and the lite flag are assigned before init, so initialization can see them.
		AppComponents.hooks = new DefaultAppHooks();
		AppComponents.init(getApplicationContext());

		// Register analytics for uncaught exceptions
		Tracker tracker = AppComponents.analytics.tracker.getTracker();
		if(tracker!=null)
		{
			// The previous default handler is passed in, so crashes are reported and still reach
			// it.
			ExceptionReporter uncaughtExceptionHandler = new ExceptionReporter(
				tracker,
				Thread.getDefaultUncaughtExceptionHandler(),
				getApplicationContext());
			uncaughtExceptionHandler.setExceptionParser(new UncaughtExceptionParser(this, getApplicationContext()));
			Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		}

		super.onCreate();
	}

}
