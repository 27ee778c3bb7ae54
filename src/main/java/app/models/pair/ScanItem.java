package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the row asking for the nearby-Wi-Fi permission to scan. */
public class ScanItem {
}
