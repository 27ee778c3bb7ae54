/*
 * Caches the groups as a LocationItem array and re-announces group changes as LIST_UPDATED_ACTION.
 * register loads the groups and starts listening for group-changed and group-created broadcasts.
 * Each of these broadcasts reloads the array before the update is announced, so listeners that
 * read getLocations see the new data.
 */
package app.locations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.broadcast.LocalBroadcasts;
import app.events.GroupChangedEvents;
import app.group.GroupEvents;
import app.groups.GroupStore;
import app.identity.LocationItem;
import locationservice.LocationQueries;
import locationservice.LocationSession;

class LocationListStore
{
	public static final String LIST_UPDATED_ACTION = LocationListStore.class.getName() + ":ListUpdated";

	private final Context context;
	private LocationItem[] locations;
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			reloadLocations();
			broadcastListUpdated();
		}
	};

	public LocationListStore(Context context, LocationQueries queries, LocationSession session) {
		this.context = context;
	}

	private void reloadLocations() {
		// Each reload builds a new array, so a reader holding the previous array keeps it
		// unchanged.
		locations = new GroupStore(context).getGroups().toArray(new LocationItem[0]);
	}

	private void broadcastListUpdated() {
		Intent intent = new Intent();
		intent.setAction(LIST_UPDATED_ACTION);

		LocalBroadcasts.getInstance(context).sendBroadcast(intent);
	}

	public void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(GroupChangedEvents.groupChangedAction);
		filter.addAction(GroupEvents.groupCreated);

		LocalBroadcasts.getInstance(context).registerReceiver(updateReceiver, filter);

		reloadLocations();
	}

	public void unregister() {
		// After this call, the array keeps its last loaded contents.
		LocalBroadcasts.getInstance(context).unregisterReceiver(updateReceiver);
	}

	/**
	 * Returns null until register has run.
	 */
	public LocationItem[] getLocations() {
		return locations;
	}
}
