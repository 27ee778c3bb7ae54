/*
 * Tracks one screen session at a time for analytics and ad decisions. start records the time,
 * reports the screen and passes this and the previous session's query and flags to the ad manager.
 * onFinished copies the flags and query into the previous-session fields and reports the elapsed
 * time.
 */
package app.share2;

import app.config.ScreenTracker;
import app.ads.AdManager;

public class SessionTracker {

	private String lastQuery = null;

	private boolean completed = false;

	private boolean cancelRequested = false;

	private boolean previousCompleted = false;

	private boolean previousCancelled = false;

	private final ScreenTracker analyticsSink;

	private final AdManager metricsLogger;

	private long startTime = 0;

	public SessionTracker(ScreenTracker fn, AdManager fn2) {
		this.analyticsSink = fn;
		this.metricsLogger = fn2;
	}

	public void markCompleted() {
        completed = true;
    }

	public void markCancelled() {
		cancelRequested = true;
	}

	public void finish() {
		this.metricsLogger.maybeShowMediaChooserAd();
	}

	public void onFinished(String query) {
		this.previousCompleted = completed;
		this.previousCancelled = cancelRequested;
		this.lastQuery = query;

		// startTime stays 0 until the first start, so a call before that reports the current epoch
		// time in milliseconds.
		long elapsed = System.currentTimeMillis() - startTime;
		this.metricsLogger.addUsage(elapsed);
	}

	public void start(String query) {
		if (query == null) return;

		startTime = System.currentTimeMillis();
		analyticsSink.trackScreen(query);

		cancelRequested = false;
		completed = false;

		this.metricsLogger.maybeShowAd(query, lastQuery, previousCompleted, previousCancelled);
	}
}
