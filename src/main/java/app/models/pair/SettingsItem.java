package app.models.pair;

/** A row of the People list (PeerListAdapter) with no data: the fallback row when no peer is found. */
public class SettingsItem {
}
