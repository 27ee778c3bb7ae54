/*
 * Wraps the system NotificationManager to post and cancel notifications. The manager is fetched
 * lazily on first use, and notification ids come from the shared IdGenerator.
 */
package app.config;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {
    private final Context context;
    private final IdGenerator idGenerator;
    private NotificationManager manager = null;

    public NotificationHelper(Context context, IdGenerator idGenerator) {
        this.context = context;
        this.idGenerator = idGenerator;
    }

    public void cancelAll2() {
        getManager().cancelAll();
    }

    public void cancel2(int id) {
        // -1 is treated as "no notification", so cancelling it does nothing.
        if (id == -1) {
            return;
        }
        getManager().cancel(id);
    }


    public int nextId() {
        return idGenerator.next();
    }

    /**
     * Synchronized so concurrent first calls fetch and store the manager only once.
     */
    protected synchronized NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    public void show(int id, Notification notification) {
        getManager().notify(id, notification);
    }
}
