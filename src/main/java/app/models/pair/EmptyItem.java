package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the row shown while location is off. */
public class EmptyItem {
}
