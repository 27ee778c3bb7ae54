package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the fallback row while Wi-Fi is off. */
public class HelpItem {
}
