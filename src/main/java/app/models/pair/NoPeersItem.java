package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the fallback row while location or nearby-Wi-Fi permission is missing. */
public class NoPeersItem {
}
