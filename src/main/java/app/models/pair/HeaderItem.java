package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the header row of the device section. */
public class HeaderItem {
}
