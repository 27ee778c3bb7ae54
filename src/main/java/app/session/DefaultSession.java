package app.session;

import android.content.Context;

import app.ads.AdManager;
import app.ads.AdSession;
import app.banner.AdLoader;
import app.banner.BannerContainer;
import app.banner.BannerController;
import app.banner.VisibleTimer;
import app.call.CallManagerApi;
import app.common.AppPreferences;
import app.config.ScreenTracker;
import app.share2.ConfigOptions;
import app.share2.SessionTracker;

/**
 * The screens' session: the per-screen tracker that also decides interstitials, the banner slot,
 * the ad request options and the APK share listener. Built with ads on or off for the edition;
 * destroy releases the banner.
 */
public class DefaultSession implements Session {
    private final SessionComponents components = new SessionComponents();
    private final BannerController banner;

    public DefaultSession(Context context, ScreenTracker tracker, CallManagerApi calls, AppPreferences preferences,
                          boolean adsEnabled) {
        TransferListener adListener = new TransferListener(tracker);
        ConfigOptions adConfig = new ConfigOptions(adsEnabled);
        AdManager adManager = new AdManager(new AdSession(context, adConfig, adListener), adListener, preferences,
                calls, adsEnabled);
        banner = new BannerController(context, adsEnabled, new BannerContainer(context), new VisibleTimer(adListener),
                new AdLoader(context, adConfig, adListener), adListener);

        components.transferState = adConfig;
        components.connection = new SessionTracker(tracker, adManager);
        components.fileIndex = banner;
        components.sessionEvents = new ApkShareListener(tracker);
    }

    @Override
    public SessionComponents getComponents() {
        return components;
    }

    @Override
    public void destroy() {
        banner.destroy();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }
}
