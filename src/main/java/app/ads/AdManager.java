/*
 * Decides when an interstitial ad may be shown, using times kept as whole seconds since the epoch
 * in int fields. The constructor sets nextAdTime from the first-launch and last-shown times in
 * AppPreferences. addUsage builds up usageSeconds from capped resume intervals. maybeShowAd and
 * maybeShowMediaChooserAd apply the same gates: ads enabled, no active calls, nextAdTime reached,
 * more than a minute of usage, an ad ready, and more than 30 seconds since lastChooserPrompt. That
 * last field is shared, so a prompt from either method holds off the other. Only maybeShowAd
 * records a shown ad, which pushes nextAdTime 28 hours ahead and saves it.
 */
package app.ads;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import app.call.CallManagerApi;
import app.common.AppPreferences;
import app.session.TransferListener;

public class AdManager {
    private final AdSession adState;
    private final TransferListener adStore;
    private final AppPreferences prefs;
    private final CallManagerApi stats;
    private final boolean enabled;

    private int nextAdTime;
    private int usageSeconds = 0;
    private int lastChooserPrompt = 0;

    private List<String> primaryAdList;
    private List<String> secondaryAdList;

    private String pendingName;

    public AdManager(AdSession state, TransferListener store, AppPreferences prefs, CallManagerApi stats, boolean enabled) {
        this.adState = state;
        this.adStore = store;
        this.prefs = prefs;
        this.stats = stats;
        this.enabled = enabled;

        int firstLaunchTime = prefs.getFirstLaunchTime();
        int now = (int) (System.currentTimeMillis() / 1000L);

        // The clock reads earlier than the first launch, as after a clock change, so the ad
        // becomes due at once rather than days away.
        if (firstLaunchTime > now) {
            nextAdTime = now;
        } else if (now - firstLaunchTime < 3 * 24 * 60 * 60) { // 3 days since first launch
            // Example: first launch at T and now T+86400 (one day in), so the first ad waits until
            // T+259200.
            nextAdTime = firstLaunchTime + 3 * 24 * 60 * 60;
        } else {
            int lastLocalAd = prefs.getLastInterstitialAdShowTime();
            // A saved show time in the future is kept as the earliest time for the next ad.
            if (lastLocalAd > now) {
                nextAdTime = lastLocalAd;
            } else if (lastLocalAd == 0) {
                nextAdTime = now;
            } else {
                // 28 hours is 100800 seconds; a show saved at S makes the next one due at
                // S+100800.
                nextAdTime = lastLocalAd + 28 * 60 * 60;
            }
        }

        // Screens on which maybeShowAd may start an ad.
        primaryAdList = Arrays.asList("People",
                "Chat",
                "File Transfers",
                "Dialog List",
                "User Profile",
                "Private Chat",
                "My Profile",
                "Network Manager",
                "Settings",
                "About",
                "Translators",
                "File Explorer (Choosing files)");

        // Screens on which a showing ad is recorded and the 28-hour wait restarts.
        secondaryAdList = Arrays.asList("People",
                "Chat",
                "File Transfers",
                "Dialog List",
                "User Profile",
                "Private Chat",
                "About");
    }

    private void log(String msg) {
        Log.i("InterstitialAd", msg);
    }

    /**
     * pendingName is the screen passed to the last showAd from maybeShowAd; it is null if that
     * never happened.
     */
    public void clearPending() {
        if (adState.isAdShowing()) {
            log("Ad not shown");
            adStore.showError(pendingName);
        }

    }

    public void maybeShowMediaChooserAd() {
        if (!enabled) return;
        if (stats.getCallCount() > 0 ) return;

        int now = (int) (System.currentTimeMillis() / 1000L);

        if (now < nextAdTime) {
            return;
        } else if (usageSeconds > 1 * 60 && adState.isAdReady() && now - lastChooserPrompt > 30) {
            lastChooserPrompt = now;
            adState.showAd("Media File Chooser");
        }
    }

    public void addUsage(long millisSinceResume) {
        int seconds = (int) (millisSinceResume / 1000L);
        // Each resume interval counts for at most 30 seconds: 95000 ms gives 95, counted as 30. So
        // at least three intervals are needed to pass the 60-second gate.
        if (seconds > 30 ) seconds = 30;
        usageSeconds += seconds;
    }

    public void maybeShowAd(String screenName, String recommendedName, boolean useRecommendedAd, boolean featureGateEnabled) {
        if (!enabled) return;
        if (stats.getCallCount() > 0 ) return;

        int now = (int) (System.currentTimeMillis() / 1000L);

        if (now < nextAdTime) {
            return;
        } else if (adState.isAdShowing()) {
            if (secondaryAdList.contains(screenName)) {
                long time = System.currentTimeMillis();
                int currentTime = (int) (time / 1000L);
                prefs.setLastInterstitialAdShowTime(currentTime);
                // Uses a fresh clock reading; the saved value lets the constructor's last branch
                // resume the wait after a restart.
                nextAdTime = currentTime + 28 * 60 * 60;
                adState.grantTime(100);
            }
        } else if (usageSeconds > 1 * 60 && adState.isAdReady() && now - lastChooserPrompt > 30 && primaryAdList.contains(screenName)) {
            lastChooserPrompt = now;
            // Kept so clearPending can report this screen if the ad is still showing later.
            pendingName = screenName;

            adState.showAd(screenName);

        }
    }
}
