/*
 * RecyclerView adapter that shows a list of NetworkItem rows. Each row has a title, a subtitle
 * built from the connection flag and the security label, and an info button. The row and its
 * button both forward clicks, with the tapped item, to one optional listener. setItems replaces
 * the whole list and triggers a full rebind.
 */
package app.wifi3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.media.DisplayUtils;
import app.wifi.WifiNetwork;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WifiNetworkAdapter extends RecyclerView.Adapter {

	public static interface OnNetworkClickListener {

		public void onNetworkClick(WifiNetworkAdapter parent, NetworkItem item);

		public void onInfoClick(WifiNetworkAdapter parent, NetworkItem item);

	}

	public static class NetworkItem {

		public WifiNetwork network;
		public boolean connected;
		public boolean remembered;

		public NetworkItem(WifiNetwork network, boolean connected, boolean remembered) {
			this.network = network;
			this.connected = connected;
			this.remembered = remembered;
		}

	}

	/**
	 * Looks up the three child views once per inflated row, so binding does not search the view
	 * tree again.
	 */
	class NetworkViewHolder extends RecyclerView.ViewHolder {

		public TextView titleView;
		public TextView subtitleView;
		public ImageButton infoButton;

		public NetworkViewHolder(View view) {
			super(view);

			titleView = (TextView) view.findViewById(ViewIds.networkTitle);
			subtitleView = (TextView) view.findViewById(ViewIds.networkSubtitle);
			infoButton = (ImageButton) view.findViewById(ViewIds.infoButton);
		}

	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Owned list: setItems clears it and copies the given collection into it, so later changes to
	 * the caller's collection do not show until setItems is called again.
	 */
	private List items;
	private OnNetworkClickListener listener;

	public WifiNetworkAdapter(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;

		items = new ArrayList();
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final NetworkViewHolder viewHolder = (NetworkViewHolder) holder;
		final NetworkItem item = (NetworkItem) items.get(position);

		// An empty SSID falls back to a fixed English label rather than a blank title.
		if (item.network.ssid.length() > 0) {
			viewHolder.titleView.setText(item.network.ssid);
		}
		else {
			viewHolder.titleView.setText("Unnamed network");
		}

		String securityDescription = DisplayUtils.getSecurityLabel(context, item.network.securityType,
				item.network.keyManagement);

		// Example: a connected row reads the connected string, a comma and a space, then the
		// security label; every other row shows just the security label.
		if (item.connected) {
			String subtitleText = context.getString(StringIds.connectedLabel) + ", " + securityDescription;
			viewHolder.subtitleView.setText(subtitleText);
		}
		else {
			viewHolder.subtitleView.setText(securityDescription);
		}

		// Listeners are set anew on each bind, so a recycled view reports the item it now shows
		// rather than the one it showed before.
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener is read at click time, so a listener set after binding still
				// receives clicks.
				if (listener != null) {
					listener.onNetworkClick(WifiNetworkAdapter.this, item);
				}
			}
		});

		viewHolder.infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onInfoClick(WifiNetworkAdapter.this, item);
				}
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Passing parent with attachToRoot false gives the row the parent's layout params while
		// leaving attachment to the RecyclerView.
		View view = inflater.inflate(LayoutIds.WIFI_NETWORK_ITEM, parent, false);
		NetworkViewHolder holder = new NetworkViewHolder(view);
		return holder;
	}

	public void setOnItemClickListener(OnNetworkClickListener listener) {
		this.listener = listener;
	}

	public void setItems(Collection items) {
		this.items.clear();
		this.items.addAll(items);
		notifyDataSetChanged();
	}

}
