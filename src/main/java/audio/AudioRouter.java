package audio;

import android.media.AudioManager;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import voice.AudioRouting;

/**
 * Binds, owns and serializes access to an AudioManager. Should be used to route
 * audio streams to the correct audio devices.
 */
public class AudioRouter
{
	/**
	 * Creates an audio router that routes audio streams to an audio device
	 * based on the current audio routing configuration.
	 * 
	 * @param audioManager
	 *            Audio manager
	 */
	public AudioRouter(AudioManager audioManager)
	{
		this.audioManager = audioManager;
	}
	
	
	private void setScoEnabled(boolean enable)
	{
		// When SCO is unavailable off call, nothing is attempted, so every route change leaves SCO
		// as it is.
		if(!audioManager.isBluetoothScoAvailableOffCall())
			return;
		
		// Each step has its own try, so a failure in one still lets the next one run. The log line
		// is written either way.
		if(enable)
		{
			//try to set SCO connection mode
			try
			{
				if(!audioManager.isBluetoothScoOn())
					audioManager.setBluetoothScoOn(true);
			} catch(Exception exc)
			{
				FirebaseCrashlytics.getInstance().recordException(exc);
			}
			
			//try to start SCO connection
			try
			{
				audioManager.startBluetoothSco();
			} catch(Exception exc)
			{
				FirebaseCrashlytics.getInstance().recordException(exc);
			}
			
			Log.i(AudioRouter.class.getSimpleName(), "SCO started");
		}else
		{
			//try to stop SCO connection
			try
			{
				audioManager.stopBluetoothSco();
			} catch(Exception exc)
			{
				FirebaseCrashlytics.getInstance().recordException(exc);
			}
			
			//reset SCO mode
			try
			{
				if(audioManager.isBluetoothScoOn())
					audioManager.setBluetoothScoOn(false);
			} catch(Exception exc)
			{
				FirebaseCrashlytics.getInstance().recordException(exc);
			}
			
			Log.i(AudioRouter.class.getSimpleName(), "SCO stopped");
		}
	}
	
	private void setSpeakerphoneEnabled(boolean enable)
	{
		// Calls the manager and logs only when the state really changes.
		if(audioManager.isSpeakerphoneOn() != enable)
		{
			audioManager.setSpeakerphoneOn(enable);
			
			if(enable)
				Log.i(AudioRouter.class.getSimpleName(), "Speakerphone started");
			else
				Log.i(AudioRouter.class.getSimpleName(), "Speakerphone stopped");
		}
	}
	
	/**
	 * Set the audio routing as specified by the argument. Enables appropriate audio
	 * device and disables the other ones.
	 * 
	 * @param audioRoute
	 *            Target audio route
	 */
	public synchronized void setRoute(AudioRouting.AudioRoute audioRoute)
	{
		//switch the audio manager to communication mode
		try
		{
			// Communication mode is requested before any device switch. If that fails, it is
			// recorded and routing goes on.
			if(audioManager.getMode() != AudioManager.MODE_IN_COMMUNICATION)
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
		} catch(Exception exc)
		{
			FirebaseCrashlytics.getInstance().recordException(exc);
		}
		
		// The device being left is turned off before the target is turned on. Any other route
		// turns both off.
		if(audioRoute == AudioRouting.AudioRoute.Speakerphone)
		{
			setScoEnabled(false);
			setSpeakerphoneEnabled(true);
		}else if(audioRoute == AudioRouting.AudioRoute.BluetoothHeadset)
		{
			setSpeakerphoneEnabled(false);
			setScoEnabled(true);
		}else
		{
			setSpeakerphoneEnabled(false);
			setScoEnabled(false);
		}
	}
	
	/**
	 * Disables the active audio device routing.
	 */
	public synchronized void reset()
	{
		// This reverses setRoute: devices go off before the mode returns to normal.
		setSpeakerphoneEnabled(false);
		setScoEnabled(false);
		
		try
		{
			if(audioManager.getMode() != AudioManager.MODE_NORMAL)
				audioManager.setMode(AudioManager.MODE_NORMAL);
		} catch(Exception exc)
		{
			FirebaseCrashlytics.getInstance().recordException(exc);
		}
	}
	
	
	private final AudioManager audioManager;
}
