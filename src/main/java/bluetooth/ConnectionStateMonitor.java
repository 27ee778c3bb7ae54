package bluetooth;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Abstract base class for different types of connection monitors.
 *
 */
public abstract class ConnectionStateMonitor {

   /**
    * The action is namespaced by this class's fully qualified name, and every subclass broadcasts
    * this same action.
    */
   public static final String STATE_CHANGED_ACTION = ConnectionStateMonitor.class.getName() + ":StateChanged";

   private final Context context;

   public ConnectionStateMonitor(Context context) {

      this.context = context;
   }

   /**
    * Starts the connection monitor.
    */
   public abstract void start();

   /**
    * Stops the connection monitor.
    */
   public abstract void stop();

   /**
    * Gets the current state of this monitor.
    *
    * @return True if the monitor is in a connected state.
    */
   public abstract boolean isConnected();

   /**
    * Lets the monitor notify the parent context that it's state has changed.
    */
   protected void notifyStateChanged() {

      // No extras are attached, so receivers must call isConnected() on the monitor to learn the
      // new state.
      Intent intent = new Intent();
      intent.setAction(STATE_CHANGED_ACTION);

      // Delivered only inside this process through the local broadcast manager, never system-wide.
      LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
   }
}
