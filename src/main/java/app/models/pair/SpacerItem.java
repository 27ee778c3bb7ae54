package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the top spacer row (shown while record-audio permission is missing). */
public class SpacerItem {
}
