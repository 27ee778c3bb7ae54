package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the row after a section still in progress. */
public class ProgressItem {
}
