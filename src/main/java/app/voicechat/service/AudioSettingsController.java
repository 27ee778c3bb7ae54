/*
 * Call session that owns the audio side of a call. start brings up the audio engine and router,
 * applies the voice quality and noise-reduction settings, and begins listening for setting changes
 * and peer-online broadcasts. stop removes those listeners, ends calls with every active device
 * and stops the router. The engine itself is destroyed only by pause and release. getProtocol
 * exposes the PacketParser passed in at construction.
 */
package app.voicechat.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;

import app.audio.AudioRouterImpl;
import app.call.state.CallHandler;
import app.call2.CallManager;
import app.devices2.DeviceInfo;
import app.prefs.ValueContract;
import voice.AudioRouting;
import app.session3.CallSession;
import app.session3.Transport;
import audio.AudioSessionController;
import app.broadcast.LocalBroadcasts;

public class AudioSettingsController extends CallSession {
	private final Context context;
	private final PacketParser protocolHandler;
	private final ValueContract settings;
	private final AudioSessionController audioEngine;
	private final CallManager pendingSource;
	private final AudioRouterImpl qualityStore;
	private final CallHandler notifier;
	private final NewTransactionNotifier notificationReceiver;

	public AudioSettingsController(Context context, ValueContract settings, AudioSessionController audioEngine, AudioRouterImpl qualityStore, PacketParser protocolHandler, CallManager pendingSource, CallHandler notifier, NewTransactionNotifier notificationReceiver) {
		this.context = context;
		this.settings = settings;
		this.audioEngine = audioEngine;
		this.qualityStore = qualityStore;
		this.protocolHandler = protocolHandler;
		this.pendingSource = pendingSource;
		this.notifier = notifier;
		this.notificationReceiver = notificationReceiver;
	}

	/**
	 * Maps the stored quality name to a level from 4 (veryHigh) down to 0 (veryLow). Any other
	 * string throws a RuntimeException, which propagates out of start or the settings receiver.
	 */
	private static int parseQuality(String quality) {
		switch (quality) {
		case "veryHigh":
			return 4;
		case "high":
			return 3;
		case "medium":
			return 2;
		case "low":
			return 1;
		case "veryLow":
			return 0;
		default:
			throw new RuntimeException("Incorrect quality value");
		}
	}

	/**
	 * Reads both the quality key and the secure flag from settings on each call, so the engine
	 * always gets the current pair.
	 */
	private void applyAudioSettings() {
		int quality = parseQuality(settings.getKey());
		audioEngine.setChannelConfig(quality, settings.isSecure());
	}

	@Override
	public void release() {
		audioEngine.destroy();
	}

	@Override
	public Transport getProtocol() {
		return protocolHandler;
	}

	@Override
	public void pause() {
		audioEngine.destroy();
	}

	@Override
	public void start() {
		// the engine is initialized here and destroyed by pause and release
		audioEngine.initialize();
		// set AudioRouter route to AudioRoute.Default and start the router
		qualityStore.setRoute(AudioRouting.AudioRoute.Default);
		qualityStore.start();
		// register for notifications about changed settings (voiceQuality and useNoiseReduction)
		IntentFilter filter = new IntentFilter();
		filter.addAction(ValueContract.valueUpdatedAction);
		LocalBroadcasts.getInstance(context).registerReceiver(receiver, filter);
		// Applied after registering the receiver, so the current values take effect even if no
		// change broadcast arrives.
		applyAudioSettings();
		// register for new-user-online notifications
		notificationReceiver.register();
	}

	@Override
	public void stop() {
		// stop monitoring for new-user-online notifications
		notificationReceiver.unregister();
		notifier.releaseResources();
		// end calls with all active devices
		for (DeviceInfo device : pendingSource.getActiveDevices())
			notifier.handleCallEnd(device);
		LocalBroadcasts.getInstance(context).unregisterReceiver(receiver);
		// stop AudioRouter
		qualityStore.stop();
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only valueUpdatedAction broadcasts whose key is voiceQuality or useNoiseReduction
			// trigger a reapply; other keys are ignored.
			if (!action.equals(ValueContract.valueUpdatedAction))
				return;
			if (settings == null)
				return;
			String key = intent.getStringExtra("key");
			if (key.equals("voiceQuality") || key.equals("useNoiseReduction"))
				applyAudioSettings();
		}
	};
}
