package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the actions row. */
public class ActionsItem {
}
