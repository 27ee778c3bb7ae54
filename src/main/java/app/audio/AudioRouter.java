package app.audio;

/**
 * Sets and reports the audio output route, and whether a Bluetooth headset can take it.
 */
public interface AudioRouter
{
	void setRoute(routing.AudioRouting.AudioRoute route);
	routing.AudioRouting.AudioRoute getRoute();
	boolean isBluetoothAvailable();
}
