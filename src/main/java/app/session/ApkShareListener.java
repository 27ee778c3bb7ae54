package app.session;

import app.config.ScreenTracker;

/**
 * Hears how sharing the app's own APK went (app.media.ApkShareHelper) and logs each outcome as an
 * "apk_share" event.
 */
public class ApkShareListener {
    private final ScreenTracker tracker;

    public ApkShareListener(ScreenTracker tracker) {
        this.tracker = tracker;
    }

    public void onNoSourcePath() {
        tracker.logEvent("apk_share", "no_source_path");
    }

    public void onFileMissing() {
        tracker.logEvent("apk_share", "file_missing");
    }

    public void onFileUnreadable() {
        tracker.logEvent("apk_share", "file_unreadable");
    }

    public void onUnavailable() {
        tracker.logEvent("apk_share", "unavailable");
    }

    public void onShared() {
        tracker.logEvent("apk_share", "shared");
    }

    public void onShareFailed() {
        tracker.logEvent("apk_share", "share_failed");
    }
}
