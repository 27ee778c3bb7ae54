package talkie.core;

import android.content.Context;

import app.common.R;

import app.cache.ResourceCacheManager;
import app.common.BaseApplication;
import app.config.IdGenerator;
import app.connection3.SessionFactory;
import app.service.AppComponentFactory;
import app.session.DefaultSessionFactory;
import app.settings.ActivityBundle;
import connection.ConnectionFactory;
import launcher.ServiceManager;
import talkie.core.activities.main.CoreActivity;

/**
 * The free edition (the application id ends in _lite): ads on, and the service notification leads
 * back to the main screen.
 */
public class TalkieApplication extends BaseApplication {
    private static final boolean FREE_EDITION = true;

    @Override
    protected ActivityBundle createSettings() {
        return new ActivityBundle(!FREE_EDITION, true);
    }

    @Override
    protected ResourceCacheManager createAppComponent(IdGenerator idGenerator) {
        Context context = getApplicationContext();
        SessionFactory sessions = new SessionFactory(new ConnectionFactory(),
                new AppComponentFactory(false, idGenerator), new DefaultSessionFactory(FREE_EDITION));
        ServiceManager services = new ServiceManager(context, R.drawable.ic_service, R.string.app_name, true, false,
                CoreActivity.class);
        return new ResourceCacheManager(sessions, services, context, false);
    }
}
