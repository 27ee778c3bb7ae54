/*
 * Assembles a running CoreService from a context, preferences and connection session in one create
 * call. It first builds the shared pieces: an analytics tracker and a provider bundle whose
 * resource, core and event providers feed the later factories. Then it builds the task, transfer,
 * hotspot-service and share modules from the session's network and peers. Some parts of those
 * modules go into a Dependencies registry for lookup; others go into an ordered list of
 * activatable bases that CoreService starts in list order and stops in reverse.
 */
package app.service;

import android.content.Context;

import analytics.AnalyticsTracker;
import app.common.AppPreferences;
import app.config.FeedbackFactory;
import app.config.IdGenerator;
import app.connection2.ConnectionBundle;
import app.connection2.ConnectionFactory;
import app.hotspot.ServiceBundle;
import imagecache.BitmapCache;
import imagecache.ThumbnailSource;
import connection.ConnectionParams;
import app.power.BackgroundTasks;
import app.runtime.Dependencies;
import app.runtime.ProviderBundle;
import app.runtime.ServiceFactory;
import app.share.ShareComponents;
import app.share.ShareFactory;
import app.share2.ShareTextReceiver;

import talkie.core.activities.main.CoreActivity;

import java.util.ArrayList;

/**
 * Фабрика модулей.
 */
public class AppComponentFactory implements ServiceFactory {
    /**
     * The same value reaches both the provider bundle factory and BackgroundTasks.
     */
    private final boolean debugMode;
    /**
     * Used only when building the provider bundle in create.
     */
    private final IdGenerator idGenerator;

    /**
     * Both values are stored as given and reused by every create call.
     */
    public AppComponentFactory(boolean debugMode, IdGenerator idGenerator) {
        this.debugMode = debugMode;
        this.idGenerator = idGenerator;
    }

    /**
     * The image cache gets one eighth of the maximum heap, so a 256 MB heap yields a 32 MB cache.
     * The provider bundle must exist before tasks, transfers, services and share are built, since
     * each of them takes its resourceProvider or eventProvider.
     */
    @Override
    public CoreService create(Context context, AppPreferences preferences, ConnectionParams session) {

        // Создаем ядро аналитики
        AnalyticsTracker analytics = new AnalyticsTracker(
                context, CoreActivity.class
        );

        // Создаем компонентный роутер
        ProviderBundle router = FeedbackFactory.create(
                context, debugMode, idGenerator
        );

        // Создаем хранилище изображений
        BitmapCache imageCache = new BitmapCache(Runtime.getRuntime().maxMemory() / 8);

        // Создаем подсистему для работы с изображениями
        ThumbnailSource thumbnails = new ThumbnailSource(
                context, session.network.dataSource, 56, imageCache
        );

        // Создаем подсистему задач
        BackgroundTasks tasks = new BackgroundTasks(
                context,
                preferences,
                session.network,
                router.resourceProvider,
                router.coreProvider,
                router.eventProvider,
                debugMode
        );

        // Создаем модуль обмена файлами
        ConnectionBundle transfers = ConnectionFactory.create(
                context,
                preferences,
                session.network,
                session.peers,
                analytics,
                router.resourceProvider,
                router.eventProvider
        );

        // Создаем модуль служб
        ServiceBundle services = app.hotspot.ServiceFactory.create(
                context,
                preferences,
                session.network,
                session.peers,
                analytics,
                router.resourceProvider,
                router.eventProvider,
                session.transfers
        );

        // Создаем все, что связано с обменом
        ShareComponents share = ShareFactory.create(
                context,
                preferences,
                session.network,
                session.peers,
                analytics,
                router.resourceProvider,
                router.eventProvider,
                session.transfers
        );


        // Создаем менеджер компонентов
        Dependencies registry = new Dependencies(
                router, analytics, thumbnails,
                services.getLifecycle(),
                transfers.getHandle(),
                share.getHistory(),
                share.getDiscovery()
        );

        // Подготавливаем базовые службы
        ArrayList bases = new ArrayList<>();
        // List order is activation order: CoreService.start activates from first to last, so tasks
        // come up first. CoreService.stop deactivates from last to first, so the text receiver
        // goes down first.
        bases.add(tasks);
        bases.add(services.getManager());
        bases.add(transfers.getLifecycle());
        bases.add(share.getBase());
        // Unlike the other bases, this receiver is built here directly from the session's device
        // registry and network store rather than taken from a module bundle.
        bases.add(new ShareTextReceiver(context, session.network.deviceRegistry, session.peers.networkStore));

        // Создаем ядро
        return new CoreService(
                context,
                preferences,
                session.session,
                registry,
                bases
        );
    }
}
