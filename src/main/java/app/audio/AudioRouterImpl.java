/*
 * Keeps the chosen audio route in a shared session controller and announces route and headset
 * changes over local broadcasts. setRoute refuses Bluetooth when no headset can carry audio.
 * Between start and stop, a receiver relays device changes and watches the headset monitor,
 * falling back to the default route when a Bluetooth route loses its headset. Routes are stored at
 * any time but only announced while started.
 */
package app.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import audio.AudioSessionController;
import bluetooth.BluetoothHeadsetMonitor;
import bluetooth.ConnectionStateMonitor;
import app.broadcast.LocalBroadcasts;

public class AudioRouterImpl implements AudioRouter
{
	public static final String HEADSET_AVAILABLE_CHANGED_ACTION = AudioRouterImpl.class.getName() + ":HeadsetAvailableChanged";
	public static final String AUDIO_DEVICE_CHANGED_ACTION = AudioRouterImpl.class.getName() + ":AudioDeviceChanged";

	private final AudioSessionController routeStore;
	private final Context context;
	private final ConnectionStateMonitor scoController;
	private final AudioManager audioManager;
	/**
	 * Set by start and cleared by stop; setRoute sends its device-changed broadcast only while
	 * this is true.
	 */
	private boolean started = false;

	public AudioRouterImpl(AudioSessionController routeStore, Context context) {
		this.routeStore = routeStore;
		this.context = context;
		scoController = new BluetoothHeadsetMonitor(context);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
	}

	/**
	 * Registered only between start and stop. A headset state change is announced first. Then, if
	 * the stored route is Bluetooth and the headset has disconnected, setRoute switches to
	 * Default, which also sends AUDIO_DEVICE_CHANGED_ACTION because started is true.
	 */
	private BroadcastReceiver scoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( action == null ) {
				return;
			}

			if ( action.equals(ConnectionStateMonitor.STATE_CHANGED_ACTION) ) {
				broadcastHeadsetAvailableChanged();

				if ( routeStore.getRoute() == voice.AudioRouting.AudioRoute.BluetoothHeadset && !scoController.isConnected() ) {
					setRoute(voice.AudioRouting.AudioRoute.Default);
				}
			}
			else if ( action.equals(voice.AudioRouting.AUDIO_DEVICE_CHANGED_ACTION) ) {
				// Re-sent under this class's own action, so listeners of that action see both
				// these device changes and the ones made through setRoute.
				broadcastAudioDeviceChanged();
			}
		}
	};

	private void broadcastHeadsetAvailableChanged() {
		Intent intent = new Intent();
		intent.setAction(HEADSET_AVAILABLE_CHANGED_ACTION);

		LocalBroadcasts.getInstance(context).sendBroadcast(intent);
	}

	private void broadcastAudioDeviceChanged() {
		Intent intent = new Intent();
		intent.setAction(AUDIO_DEVICE_CHANGED_ACTION);

		LocalBroadcasts.getInstance(context).sendBroadcast(intent);
	}

	@Override
	public synchronized void setRoute(voice.AudioRouting.AudioRoute route) {
		// A Bluetooth request without an available headset is dropped silently, and the stored
		// route stays unchanged.
		if ( route == voice.AudioRouting.AudioRoute.BluetoothHeadset && !isBluetoothAvailable() ) {
			return;
		}

		routeStore.setRoute(route);

		if ( !started ) {
			return;
		}

		broadcastAudioDeviceChanged();
	}

	@Override
	public synchronized voice.AudioRouting.AudioRoute getRoute() {
		return routeStore.getRoute();
	}

	@Override
	public synchronized boolean isBluetoothAvailable() {
		// True only when the platform supports SCO audio outside calls and the headset monitor
		// reports a connection.
		return audioManager.isBluetoothScoAvailableOffCall() && scoController.isConnected();
	}

	public synchronized void start() {
		started = true;
		scoController.start();

		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectionStateMonitor.STATE_CHANGED_ACTION);
		filter.addAction(voice.AudioRouting.AUDIO_DEVICE_CHANGED_ACTION);
		LocalBroadcasts.getInstance(context).registerReceiver(scoReceiver, filter);
	}

	public synchronized void stop() {
		started = false;
		scoController.stop();

		LocalBroadcasts.getInstance(context).unregisterReceiver(scoReceiver);
	}
}
