package app.service;

import android.content.Context;
import android.content.pm.PackageManager;

import app.common.AppPreferences;
import app.runtime.ActivatableComponent;
import app.runtime.Dependencies;
import app.runtime.ManagedService;
import app.session3.Session;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Реализует ядро приложения, управляющее центральными
 * службами приложения.
 */
public class CoreService implements ManagedService {

    // Контекст
    private final Context context;

    // Настройки приложения
    private final AppPreferences settings;

    // Движок
    protected final Session engine;

    // Компоненты ядра
    private final Dependencies registry;

    // Список активных служб
    private final List services = new ArrayList();

    // Признак запуска служб
    private boolean started = false;

    // Слушатель остановки ядра
    private ResultCallback stateListener;

    /**
     * Конструктор.
     */
    public CoreService(
            Context context,
            AppPreferences settings,
            Session engine,
            Dependencies registry,
            ArrayList activatables) {

        // Запоминаем переменные
        this.context = context;
        this.settings = settings;
        this.engine = engine;
        // activatables is copied into services below, so later changes to the passed list have no
        // effect. The copied order fixes start and stop order.
        this.registry = registry;

        // Добавляем все активированные службы
        services.addAll(activatables);
    }

    /**
     * Вызывается при прекращении работы Core.
     */
    @Override
    public void pause() {

        // Устанавливаем слушателя
        engine.setListener(new Session.StateListener() {

            // This is installed before engine.pause(), so a Stopped state reported during the
            // pause call itself is not missed.
            @Override
            public void onStateChanged(Session sender) {

                // Реагируем только на остановку движка
                if (sender.getState() != Session.SessionState.Stopped) {
                    // Every other state is ignored. The callback can fire each time Stopped is
                    // reported.
                    return;
                }

                // Сообщаем слушателю об остановке
                if (stateListener != null) {
                    // stateListener is read when the event arrives, so a callback set after
                    // pause() still receives it. Null means no notification.
                    stateListener.onResult(CoreService.this);
                }
            }
        });

        // Останавливаем движок
        engine.pause();

        // Получаем текущее время в секундах
        int time = (int) (System.currentTimeMillis() / 1000);

        // Получаем время создания приложения
        int firstLaunchTime = settings.getFirstLaunchTime();

        // Если время создания еще не определено
        if (firstLaunchTime == 0) {

            // Устанавливаем время создания приложения
            settings.setFirstLaunchTime(time);
        }

        // Устанавливаем время последнего запуска
        settings.setLastLaunchTime(time);

        // Номер версии приложения
        int appVersion = 0;

        // Пробуем получить номер версии приложения
        try {
            // appVersion stays 0 if the lookup fails. 0 counts as unknown, and the stored version
            // is left as it was.
            appVersion = context
                    .getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0)
                    .versionCode;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {

            // Логируем как ошибку
            FirebaseCrashlytics.getInstance().recordException(nameNotFoundException);
        }

        // Получаем последнюю версию приложения
        int lastAppVersion = settings.getLastLaunchAppVersion();

        // Если версия известна и изменилась
        if (appVersion != 0 && appVersion != lastAppVersion) {

            // Устанавливаем новую версию
            settings.setLastLaunchAppVersion(appVersion);
        }
    }

    @Override
    public void setCallback(ResultCallback callback) {
        // This replaces any earlier callback. Passing null stops notifications.
        stateListener = callback;
    }

    /**
     * Services are not deactivated here; stop() is what deactivates them.
     */
    @Override
    public void destroy() {

        // Уничтожаем движок
        engine.destroy();
    }


    /**
     * Позволяет получить компоненты, управляемые ядром.
     */
    @Override
    public Dependencies getComponents() {
        // Returns the same instance given to the constructor.
        return registry;
    }

    /**
     * Стартует движок и службы.
     */
    @Override
    public void start() {

        // Если служба уже стартовала
        if (started) return;

        // Устанавливаем маркер того, что она стартовала
        started = true;

        // Стартуем движок
        engine.start2(settings);

        // Стартуем все службы
        for (ActivatableComponent ac : (List<ActivatableComponent>) services) {
            // The engine is started before any service. The started flag makes repeated start()
            // calls do nothing until stop().
            ac.activate();
        }
    }

    /**
     * Останавливает все службы в обратном порядке и движок.
     */
    @Override
    public void stop() {

        // Если служба уже остановилась
        if (!started) return;

        // Устанавливаем маркер того, что она остановилась
        started = false;

        // Останавливаем все службы
        for (int i = services.size() - 1; i >= 0; i--) {
            ((ActivatableComponent) services.get(i)).deactivate();
        }

        // Останавливаем движок
        engine.stop();
    }
}
