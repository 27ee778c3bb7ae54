/*
 * RecyclerView adapter that shows one row per chat and keeps its own copy of the chat list. When
 * the chat maps to a user id, the row's title and icon come from a device record. Otherwise they
 * come from the chat's network configuration. The unread count, last message and its time come
 * from the chat itself. Row clicks go through one shared listener, which reads the chat stored in
 * the row's tag and passes it to the registered OnDeviceClickListener.
 */
package devicelist;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.chat.store.Chat;
import common.DrawableIds;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import imagecache.BitmapSource;
import app.labels.LabelResolver;
import network.NetworkConfig;
import network.NetworkStore;
import app.profile2.ProfileStore;
import app.media.TimeFormatter;

public class DeviceAdapter extends RecyclerView.Adapter {

	private final DeviceRegistry deviceRepository;
	private final ProfileStore contactRepository;
	private final BitmapSource avatarLoader;
	/**
	 * Used in bindDevice to map a chat to a user id or, failing that, to its network
	 * configuration.
	 */
	private final NetworkStore dateFormatter;

	private final Context context;
	private final LayoutInflater inflater;
	
	/**
	 * Stays null until setOnDeviceClickListener is called, so clicks before then are ignored.
	 */
	private OnDeviceClickListener selectedListener = null;
	private final List<Chat> devices;

	public interface OnDeviceClickListener {
		public void onDeviceClick(Chat device);
	}

	public DeviceAdapter(
			Context context,
			LayoutInflater inflater,
			DeviceRegistry deviceRepository,
			ProfileStore contactRepository,
			BitmapSource avatarLoader,
			NetworkStore dateFormatter) {

		this.context = context;
		this.inflater = inflater;

		this.deviceRepository = deviceRepository;
		this.contactRepository = contactRepository;
		this.avatarLoader = avatarLoader;
		this.dateFormatter = dateFormatter;

		this.devices = new ArrayList<>();
	}

	/**
	 * Copies the given chats into the adapter's own list and redraws every row; an empty
	 * collection leaves the list empty.
	 */
	public void setDevices(Collection<Chat> devices) {

		this.devices.clear();
		this.devices.addAll(devices);

		notifyDataSetChanged();
	}

	class DeviceViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		TextView subtitleView;
		TextView dateView;
		ImageView iconView;
		TextView countView;

		public DeviceViewHolder(View itemView) {
			super(itemView);
			nameView = (TextView) itemView.findViewById(ViewIds.itemName);
			subtitleView = (TextView) itemView.findViewById(ViewIds.itemSubtitle);
			dateView = (TextView) itemView.findViewById(ViewIds.itemDate);
			iconView = (ImageView) itemView.findViewById(ViewIds.itemIcon);
			countView = (TextView) itemView.findViewById(ViewIds.itemCount);
		}
	}

	@Override
	public int getItemCount() {
		return devices.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindDevice((DeviceViewHolder) holder, position);
	}

	/**
	 * Returns null instead of throwing for an out-of-range position, and bindDevice treats that as
	 * nothing to bind.
	 */
	public Chat getItem(int position) {

		if (position < 0 || position >= devices.size()) return null;

		return devices.get(position);
	}

	public void bindDevice(DeviceViewHolder holder, int position) {

		Chat device = getItem(position);

		if (device == null) return;

		final String name;

		// A null id means the chat is not tied to a user, so its title comes from the network
		// configuration.
		Long userId = dateFormatter.getIdOf(device);

		if (userId != null) {
			DeviceInfo deviceInfo = deviceRepository.find(userId);
			name = LabelResolver.getDisplayName(deviceInfo, contactRepository);

			avatarLoader.createLoader().loadImage(holder.iconView, deviceInfo.getId());
			// Clears any grey tint that a recycled holder may still carry from a network row.
			holder.iconView.setColorFilter(0);

		} else {

			NetworkConfig networkConfig = dateFormatter.getConfig(device);

			// Wifi chats show the host and IP network chats show the configured name; any other
			// type falls back to the chat key.
			if (networkConfig.type == NetworkConfig.NetworkType.wifi) {
				name = networkConfig.host;
			} else if (networkConfig.type == NetworkConfig.NetworkType.ip_network) {
				name = networkConfig.name;
			} else {
				name = device.key;
			}

			holder.iconView.setImageResource(DrawableIds.networkIcon);
			holder.iconView.setColorFilter(Color.argb(255, 128, 128, 128));
		}

		// itemClickListener reads this tag to find out which chat was tapped.
		holder.itemView.setTag(device);

		holder.nameView.setText(name);

		// Unread count: 10 total and 7 viewed gives 3, while zero or a negative result hides the
		// badge.
		long count = device.totalMessages - device.messagesViewed;

		holder.countView.setVisibility(count <= 0 ? View.GONE : View.VISIBLE);

		if (count > 0) {
			holder.countView.setText(String.valueOf(count));
		}

		// Both branches set the subtitle and the date, so a recycled row never shows text from a
		// previous chat.
		if (device.lastMessageText != null) {

			holder.subtitleView.setText(device.lastMessageText);
			holder.dateView.setText(TimeFormatter.formatTime(device.lastMessageTimestamp, this.context));
		} else {
			holder.subtitleView.setText(StringIds.noMessages);
			holder.dateView.setText("");
		}
	}

	@Override
	public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View itemView = inflater.inflate(LayoutIds.dialogItem, parent, false);

		DeviceViewHolder holder = new DeviceViewHolder(itemView);

		// One listener instance serves all rows; each row is identified by its tag, not by its
		// position.
		itemView.setOnClickListener(itemClickListener);

		return holder;
	}

	public void setOnDeviceClickListener(OnDeviceClickListener listener) {

		this.selectedListener = listener;
	}

	private final View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
			if (selectedListener == null)
				return;

            Chat device = (Chat) v.getTag();

			selectedListener.onDeviceClick(device);
        }
	};
}
