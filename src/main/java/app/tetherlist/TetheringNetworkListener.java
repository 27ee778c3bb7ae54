package app.tetherlist;

/**
 * Listener for the tethering network list that TetheringPresenter is handed; it calls no member of it.
 */
public interface TetheringNetworkListener {
}
