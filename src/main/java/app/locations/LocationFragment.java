/*
 * Shows the groups from a LocationListStore as a list with one switch per group, so the current
 * device can join or leave each group. The view creates and registers the store, binds it to a
 * LocationListAdapter and listens for the store's list-updated broadcast. Each broadcast reloads
 * the adapter from the store. onCreateScope must run before onCreateView to supply the
 * dependencies, and onDestroyView releases the store and the receiver.
 */
package app.locations;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;


import java.util.Arrays;

import app.broadcast.LocalBroadcasts;
import app.common.ViewIds;
import app.connection.ConnectionTransport;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.groups.GroupStore;
import app.identity.LocationItem;
import app.identity.UuidProvider;
import imagecache.BitmapSource;
import app.profile2.ProfileStore;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

public class LocationFragment extends ScopedFragment
{
	private ListView listView = null;
	private BitmapSource imageLoader;
	private LocationListAdapter adapter;
	private DeviceRegistry userRepository;
	private ProfileStore settingsProvider;
	private ActivityBundle layoutProvider;
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshLocations();
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks that arrive after the fragment has left its activity are ignored.
			if ( getActivity() == null ) {
				return;
			}
			LocationItem item = (LocationItem) adapter.getItem(position);
		}
	};
	private LocationListStore listStore;
	private DeviceInfo currentUser;

	@Override
	protected String getScreenTag() { return "My Location"; }

	@Override
	protected void onCreateScope(ScreenState state, ActivityBundle layoutProvider) {
		// Fills the fields that onCreateView uses to build the adapter, including the current
		// device's ID.
		super.onCreateScope(state, layoutProvider);
		ConnectionTransport transport = state.theme;
		this.settingsProvider = transport.settingsProvider;
		this.imageLoader = state.logger;
		this.layoutProvider = layoutProvider;
		this.userRepository = transport.userRepository;
		this.currentUser = transport.currentUser;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A new store is created for each view. register loads the groups at once, so getLocations
		// has an array by the time refreshLocations runs below.
		listStore = new LocationListStore(getContext(), null, null);
		listStore.register();

		View view = inflater.inflate(layoutProvider.getLocationLayout(), container, false);

		listView = (ListView) view.findViewById(ViewIds.locationList);

		adapter = new LocationListAdapter(requireContext(), null, userRepository, settingsProvider, imageLoader, currentUser.getId());
		adapter.setItemCheckListener(new LocationListAdapter.OnItemCheckedListener() {
			@Override
			public void onItemChecked(LocationItem locationItem, boolean enabled) {
				// This device takes part in the checked groups.
				GroupStore groups = new GroupStore(requireContext());
				// Each item is cast to UuidProvider to get its group ID. Switching on adds the
				// current device's ID to the group, and switching off removes it.
				if ( enabled ) {
					groups.join(((UuidProvider) locationItem).getUuid(), currentUser.getId());
				}
				else {
					groups.leave(((UuidProvider) locationItem).getUuid(), currentUser.getId());
				}
			}
		});

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClickListener);

		IntentFilter filter = new IntentFilter();
		filter.addAction(LocationListStore.LIST_UPDATED_ACTION);
		// Paired with the unregister in onDestroyView. The store's own receiver feeds this one by
		// re-broadcasting group changes as LIST_UPDATED_ACTION.
		LocalBroadcasts.getInstance(requireContext()).registerReceiver(updateReceiver, filter);

		refreshLocations();

		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Both receivers are released with the view, so the next onCreateView builds a fresh
		// store.
		LocalBroadcasts.getInstance(requireContext()).unregisterReceiver(updateReceiver);

		listStore.unregister();
	}

	private void refreshLocations() {
		LocationItem[] locations = listStore.getLocations();

		// Wraps the store's current array. The store replaces its array on reload rather than
		// editing it, so the adapter's list does not change underneath it.
		adapter.setItems(Arrays.asList(locations));
	}
}
