/*
 * Sticky service that keeps the shared session state for as long as it runs. On create it asks the
 * global factory for a ServiceState, registers for value-updated local broadcasts, starts
 * SlaveService to bring it into the foreground, and subscribes to the session's stop source so
 * that a stop ends the service. On destroy it undoes these registrations and hands itself back to
 * the factory, which releases the session.
 */
package talkie.core.service_launcher.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.connection3.StateSource;
import servicelauncher.ServiceFactory;
import servicelauncher.ServiceHolder;
import app.prefs.ValueContract;

public class PrimaryService extends Service {
    private BroadcastReceiver receiver;
    private StateSource.StopListener listener;
    private ServiceState state;
    private Integer pendingId;

    public PrimaryService() {
        // The receiver and listener are built once here so that the same instances can be
        // registered in onCreate and removed in onDestroy.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals(ValueContract.valueUpdatedAction)) {
                    String key = intent.getStringExtra("key");
                }
            }
        };
        listener = new StateSource.StopListener() {
            @Override
            public void onStopped(StateSource source) {
                stopSelf();
            }
        };
    }

    @Override
    public synchronized void onCreate() {
        // A null result means no session could be acquired, and the service then stops before
        // registering anything.
        ServiceState component = ServiceHolder.factory.createPrimaryService(this);
        this.state = component;
        if (component == null) {
            stopSelf();
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ValueContract.valueUpdatedAction);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
        Intent intent = new Intent(this, SlaveService.class);
        startService(intent);
        // The listener is attached before isStopped is checked, so a stop that happened before
        // registration is caught by the check and one that happens later reaches the listener.
        this.state.component.stopSource.addListener(listener);
        if (this.state.component.stopSource.isStopped()) {
            stopSelf();
        }
    }

    @Override
    public synchronized void onDestroy() {
        pendingId = null;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        // onCreate leaves the state empty when no session could be acquired
        if (this.state != null) {
            this.state.component.stopSource.removeListener(listener);
        }
        ServiceFactory factory = ServiceHolder.factory;
        factory.destroyPrimary(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if its process is killed, which
        // runs onCreate again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
