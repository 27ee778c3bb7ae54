package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the divider after each network section. */
public class DividerItem {
}
