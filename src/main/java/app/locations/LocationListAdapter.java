/*
 * List adapter that shows each group as a row with its name, its description and a switch that
 * tells whether one device ID is a participant. Rows reuse views through a ViewHolder kept in the
 * row's tag. Every switch shares one change listener, which finds its group through the switch's
 * tag and forwards user toggles to the registered OnItemCheckedListener.
 */
package app.locations;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import java.util.ArrayList;
import java.util.List;

import app.common.LayoutIds;
import app.common.ViewIds;
import app.devices2.DeviceRegistry;
import app.groups.Group;
import app.identity.LocationItem;
import imagecache.BitmapSource;
import locationservice.LocationSharing;
import app.profile2.ProfileStore;

public class LocationListAdapter extends BaseAdapter
{
	public interface OnItemCheckedListener
	{
		void onItemChecked(LocationItem locationItem, boolean enabled);
	}

	private final DeviceRegistry repository;
	private final ProfileStore settingsProvider;
	private final BitmapSource imageLoader;
	private final LayoutInflater inflater;
	private List<LocationItem> items;
	/**
	 * Device ID whose membership decides each switch's checked state.
	 */
	private final long selectionId;
	private OnItemCheckedListener checkListener = null;
	/**
	 * Toggles made before setItemCheckListener is called are dropped.
	 */
	private CompoundButton.OnCheckedChangeListener checkChangedListener = new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			LocationItem item = (LocationItem) buttonView.getTag();
			if ( checkListener != null ) {
				checkListener.onItemChecked(item, isChecked);
			}
		}
	};

	private class ViewHolder {
		ImageView icon;
		TextView name;
		TextView subtitle;
		SwitchCompat toggle;
		ImageView badge;
	}

	public LocationListAdapter(Context context, LocationSharing sharing, DeviceRegistry repository, ProfileStore settingsProvider, BitmapSource imageLoader, long id) {
		this.repository = repository;
		this.settingsProvider = settingsProvider;
		this.imageLoader = imageLoader;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<>();
		this.selectionId = id;
	}

	public void setItemCheckListener(OnItemCheckedListener listener) {
		checkListener = listener;
	}

	/**
	 * Keeps the given list itself rather than a copy, so the caller must call this again after any
	 * change to the list.
	 */
	public void setItems(List<LocationItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the ID, so IDs do not stay with their items when the list
		// changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;

		// A null view means no row is available for reuse, so a fresh row is inflated and its
		// child views are looked up once into the holder.
		if ( view == null ) {
			view = inflater.inflate(LayoutIds.locationListItem, viewGroup, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(ViewIds.locationIcon);
			holder.name = (TextView) view.findViewById(ViewIds.locationName);
			holder.subtitle = (TextView) view.findViewById(ViewIds.locationSubtitle);
			holder.toggle = (SwitchCompat) view.findViewById(ViewIds.locationSwitch);
			holder.badge = (ImageView) view.findViewById(ViewIds.locationBadge);
			view.setTag(holder);
		}
		else {
			holder = (ViewHolder) view.getTag();
		}

		LocationItem item = (LocationItem) getItem(i);
		// Each item must also be a Group, or this cast throws ClassCastException.
		Group group = (Group) item;
		holder.name.setText(group.getName());
		holder.subtitle.setText(group.getDescription());
		// Checked while the device of selectionId takes part; the listener is off while the row
		// is bound, so only the user's checks reach it.
		holder.toggle.setTag(item);
		holder.toggle.setOnCheckedChangeListener(null);
		// For example, with selectionId 7 and participants 3 and 7, the switch is shown on.
		holder.toggle.setChecked(group.getParticipantIds().contains(selectionId));
		holder.toggle.setOnCheckedChangeListener(checkChangedListener);

		return view;
	}
}
