/*
 * Watches local PEER_ONLINE_CHANGED broadcasts between register and unregister. It ends the call
 * with a device when that device's call status is not None and preferences.hasUser reports false.
 * The first hasUser check runs on the broadcast thread, and a second runs on a new thread just
 * before handleCallEnd. A device for which hasUser turns true in between is left alone.
 */
package app.voicechat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.call.state.CallHandler;
import app.call2.CallManager;
import app.call2.CallStatus;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.peer.PeerStore;
import app.broadcast.LocalBroadcasts;

public class NewTransactionNotifier {
	private final Context context;
	private final DeviceRegistry	repository;
	private final PeerStore	preferences;
	private final CallManager visibilityPolicy;
	private final CallHandler	 notifier;

	public NewTransactionNotifier(Context context, DeviceRegistry repository, PeerStore preferences, CallManager visibilityPolicy, CallHandler notifier) {
		this.context = context;
		this.repository = repository;
		this.preferences = preferences;
		this.visibilityPolicy = visibilityPolicy;
		this.notifier = notifier;
	}

	public void register() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(PeerStore.PEER_ONLINE_CHANGED);
		LocalBroadcasts.getInstance(context).registerReceiver(receiver, intentFilter);
	}

	public void unregister() {
		LocalBroadcasts.getInstance(context).unregisterReceiver(receiver);
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!PeerStore.PEER_ONLINE_CHANGED.equals(intent.getAction()))
				return;
			// A missing userId extra yields -1, which is still passed to find; a null result stops
			// processing.
			long userId = intent.getLongExtra("userId", -1);
			final DeviceInfo device = repository.find(userId);
			if (device == null)
				return;
			if (visibilityPolicy.getCallStatus(device) == CallStatus.None)
				return;
			if (preferences.hasUser(device))
				return;
			// check preferences in separate thread
			new Thread() {
				@Override
				public void run() {
					// check device once again
					if (!preferences.hasUser(device))
						notifier.handleCallEnd(device);
				}
			}.start();
		}
	};
}
