package servicelauncher;

import launcher.ServiceManager;

/**
 * Хелпер для доступа к общим сервисам
 */
public abstract class ServiceHolder {
    /**
     * Both static fields stay null until something assigns them.
     */
    public static ServiceFactory factory;
    public static ServiceManager manager;
}
