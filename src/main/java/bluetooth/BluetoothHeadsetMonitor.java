package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashSet;

/**
 * Monitors if there is a bluetooth device of the HEADSET type connected.
 */
public class BluetoothHeadsetMonitor extends ConnectionStateMonitor {

   private BluetoothAdapter adapter = null;
   private BluetoothHeadset headset = null;

   /**
    * Cleared by stop() so that a proxy callback arriving later closes the proxy instead of keeping
    * it.
    */
   private boolean active = false;
   private boolean connected = false;

   private final Context context;

   /**
    * Creates a new BluetoothHeadsetMonitor.
    *
    * @param context The context this monitor is running in.
    */
   public BluetoothHeadsetMonitor(Context context) {
      super(context);

      this.context = context;
   }

   /**
    * A receiver that listens for changes in the bluetooth connection state.
    */
   private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

      @Override
      public void onReceive(Context context, Intent intent) {

         // Any other action is ignored.
         if(intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

            //Get data
            Log.i(BluetoothHeadsetMonitor.class.getSimpleName(), "ActivationState changed");

            // A missing state extra counts as disconnected.
            int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", BluetoothHeadset.STATE_DISCONNECTED);
            BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

            //Update state
            updateConnected(state, device);
         }
      }
   };

   /**
    * Updates the internal connection state from the given values.
    *
    * @param state The new bluetooth connection state.
    * @param device This is currently ignored.
    */
   private synchronized void updateConnected(int state, BluetoothDevice device) {

      // Events are dropped until the headset proxy arrives; the first check then runs from
      // onServiceConnected.
      if(headset == null) {
         return;
      }

      //Collect the connected devices; any connected headset means connected
      boolean connected = new HashSet<BluetoothDevice>(headset.getConnectedDevices()).size() > 0;
      Log.i(BluetoothHeadsetMonitor.class.getSimpleName(), connected ? "Connected" : "Disconnected");

      //Check for changes
      if(this.connected != connected) {
         this.connected = connected;

         notifyStateChanged();
      }
   }

   @Override
   public synchronized void start() {

      // Set before the proxy is requested so the asynchronous callback sees the monitor as
      // running.
      active = true;

      //Get bluetooth adapter
      BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
      if (manager != null) {
         adapter = manager.getAdapter();
      }

      if(adapter == null) { //Fall back to the default adapter
         adapter = BluetoothAdapter.getDefaultAdapter();
      }

      //Get headset proxy
      final BluetoothProfile.ServiceListener profileListener = new BluetoothProfile.ServiceListener() {

         @Override
         public void onServiceConnected(int profile, BluetoothProfile proxy) {
            // The callback arrives asynchronously; locking the monitor keeps it from interleaving
            // with start() or stop().
            synchronized (BluetoothHeadsetMonitor.this) {

               if (!active) { //Make sure the profile is closed if this monitor has already been stopped
                  adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                  return;
               }

               headset = (BluetoothHeadset) proxy;
               // The arguments are placeholders, because updateConnected never reads state or
               // device.
               updateConnected(-1, null); //Check for current connection state
            }
         }

         @Override
         public void onServiceDisconnected(int profile) {

            //Nothing to do
         }
      };

      // Without an adapter no proxy is requested and headset stays null, so the state never
      // changes, but the receiver is still registered.
      if (adapter != null) {

         adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
      }

      //Register for connection state change
      IntentFilter filter = new IntentFilter();

      filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);

      // Each start() must be paired with exactly one stop(), because unregisterReceiver throws
      // IllegalArgumentException for a receiver that is not registered.
      context.registerReceiver(stateReceiver, filter);
   }

   @Override
   public synchronized void stop() {

      active = false;

      context.unregisterReceiver(stateReceiver);

      // headset is only set when onServiceConnected ran while active; otherwise the proxy was
      // already closed there.
      if (adapter != null && headset != null) {

         adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
      }
   }

   @Override
   public synchronized boolean isConnected() {

      return connected;
   }
}
