package voice;

/**
 * Where call audio goes, and the local broadcast actions about audio devices.
 */
public abstract class AudioRouting {
    public enum AudioRoute { Default, Speakerphone, BluetoothHeadset }

    /** A wired or Bluetooth audio device came or went; AudioRouterImpl re-broadcasts it while started. */
    public static final String AUDIO_DEVICE_CHANGED_ACTION = AudioRouting.class.getName() + ":AudioDeviceChanged";

    /** The four routing actions app.receivers.StorageEventWatcher listens for while registered. */
    public static final String ACTION_PRIMARY = AudioRouting.class.getName() + ":Primary";
    public static final String ACTION_SECONDARY = AudioRouting.class.getName() + ":Secondary";
    public static final String ACTION_TERTIARY = AudioRouting.class.getName() + ":Tertiary";
    public static final String ACTION_LAST = AudioRouting.class.getName() + ":Last";
}
