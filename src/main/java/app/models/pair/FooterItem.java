package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the footer row. */
public class FooterItem {
}
