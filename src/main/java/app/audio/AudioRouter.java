/*
 * Contract for choosing and reading the audio output route and for checking whether Bluetooth can
 * carry audio.
 */
package app.audio;

public interface AudioRouter
{
	void setRoute(voice.AudioRouting.AudioRoute route);
	voice.AudioRouting.AudioRoute getRoute();
	boolean isBluetoothAvailable();
}
