package app.audio;

/**
 * Receiver handed to app.receivers.StorageEventWatcher beside its audio routing actions; the watcher
 * calls nothing on it.
 */
public interface AudioRoutingListener {
}
