/*
 * RecyclerView adapter that renders one flat list mixing LocalDate headers and Challenge messages.
 * getItemViewType picks one of five view types from each item and the item after it, and
 * onCreateViewHolder inflates the matching layout and attaches the shared click listeners.
 * onBindViewHolder then fills the holder from the item. Clicks reach the optional
 * ItemActionListener through the message stored as the item view's tag. setItems swaps the whole
 * list and triggers a full rebind.
 */
package app.transactions.ui;

import app.messages.Challenge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.devices2.DeviceInfo;
import app.labels.LabelResolver;
import app.media.TimeFormatter;
import app.profile2.ProfileStore;
import imagecache.BitmapSource;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

public class TransactionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private final LayoutInflater	inflater;
	private final int				receivedLayout;
	private final int				sentLayout;
	private final int				itemLayout;
	private final int				pendingLayout;

	private final ProfileStore currencyFormatter;
	private final Context	   context;
	private final BitmapSource imageLoader;
	/**
	 * Device whose id supplies the avatar for every message whose status is not Received.
	 */
	private final DeviceInfo	 placeholderSource;

	private List items;	// will contain either LocalDate objects or Challenge objects
	/**
	 * Set once in the constructor from the context's layout direction, then applied to the title
	 * text of each new message holder.
	 */
	private boolean isRtl	   = false;
	/**
	 * Optional; while it is null, taps are ignored and long presses are not consumed.
	 */
	private ItemActionListener listener = null;

	public interface ItemActionListener {
		void onItemClick(Challenge message);
		void onItemLongClick(Challenge message);
	}

	public TransactionListAdapter(Context context, LayoutInflater inflater, int receivedLayout, int sentLayout, int itemLayout, int pendingLayout, ProfileStore currencyFormatter, BitmapSource imageLoader, DeviceInfo placeholderSource) {
		this.context = context;
		this.inflater = inflater;
		this.receivedLayout = receivedLayout;
		this.sentLayout = sentLayout;
		this.itemLayout = itemLayout;
		this.pendingLayout = pendingLayout;
		this.currencyFormatter = currencyFormatter;
		this.imageLoader = imageLoader;
		this.placeholderSource = placeholderSource;
		items = new ArrayList();
		if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
			isRtl = true;
	}

	private Object getItem(int position) {
		if (position < 0 || position >= items.size())
			return null;
		return items.get(position);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Type codes are -1 for out of range, 4 for a date header, 0 or 1 for non-received messages
	 * and 2 or 3 for received ones, where 1 and 3 mark a message grouped with the item after it.
	 * Grouping needs that next item to be a Challenge with the same direction and the identical
	 * sender reference, and its time plus five minutes must be after this message's time. For
	 * example, this message at 10:00 and the next at 10:03 gives 10:08, which is after 10:00, so
	 * the type is 1 or 3. The next at 9:50 gives 9:55, so the type stays 0 or 2.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position < 0 || position >= items.size())
			return -1;
		Object object = items.get(position);
		if (object instanceof LocalDate)
			return 4;
		Challenge message  = (Challenge) object;
		Challenge prevMessage = null;
		int count = items.size();
		if (position < count - 1) {
			object = items.get(position + 1);
			if (object != null && object instanceof Challenge)
				prevMessage = (Challenge) object;
		}
		// Sent and Sending, like any other status that is not Received, count as sent here.
		boolean sent = message.getStatus() != Challenge.SendStatus.Received;
		// if the neighbouring message has the same direction and the same device
		if (prevMessage != null && (prevMessage.getStatus() != Challenge.SendStatus.Received) == sent && prevMessage.getSender() == message.getSender()) {
			// in case if they are close to each other in time
			if (prevMessage.getTime().plusMinutes(5).isAfter(message.getTime()))
				return sent ? 1 : 3;
		}
		return sent ? 0 : 2;
	}

	/**
	 * Position is re-checked through getItemViewType so out-of-range positions are skipped. Date
	 * holders show the date in Joda's medium date format; message holders get text, time, status
	 * title and avatar.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (getItemViewType(position) == -1)
			return;

		if (viewHolder instanceof DateViewHolder) {
			DateViewHolder dateViewHolder = (DateViewHolder) viewHolder;
			LocalDate date = (LocalDate) getItem(position);
			dateViewHolder.dateText.setText(date.toString(DateTimeFormat.mediumDate()));
			return;
		}
		ItemViewHolder itemViewHolder = (ItemViewHolder) viewHolder;
		Challenge message = (Challenge) getItem(position);
		if (message == null)
			return;

		// clickListener and longClickListener read this tag back to report the message.
		itemViewHolder.itemView.setTag(message);
		StringBuilder itemText = new StringBuilder();
		itemText.append(message.getText());
		for (int i = 0; i < 11; i++)
			itemText.append("\u00A0");
		itemViewHolder.titleText.setText(itemText.toString());
		String time = TimeFormatter.formatTime(message.getTime(), context);
		itemViewHolder.amountText.setText(time);
		DeviceInfo device;
		CharSequence title;
		// Own messages show placeholderSource's avatar and their send status. Received ones show the
		// sender device and its resolved label.
		if (message.getStatus() != Challenge.SendStatus.Received) {
			device = placeholderSource;
			title = context.getText(message.getStatus() == Challenge.SendStatus.Sent ? StringIds.sentMessageTitle
					: message.getStatus() == Challenge.SendStatus.Sending ? StringIds.statusPending : StringIds.sendFailedNotice);
		} else {
			device = message.getSender();
			title = LabelResolver.resolve(device, currencyFormatter);
		}
		itemViewHolder.statusText.setText(title);
		// A layout without an avatar view leaves this null, so image loading is skipped for it.
		// Otherwise the image is keyed by the chosen device's id.
		if (itemViewHolder.avatar != null)
			imageLoader.createLoader().loadImage(itemViewHolder.avatar, device.getId());
	}

	/**
	 * Layout per type is 0 itemLayout, 1 pendingLayout, 2 receivedLayout, 3 sentLayout and 4 the
	 * shared date layout. Date holders return early without click listeners, and -1 or any unknown
	 * type returns null.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == -1)
			return null;
		View view;
		switch (viewType) {
		case 0: {
			view = inflater.inflate(itemLayout, parent, false);
			break;
		}
		case 1: {
			view = inflater.inflate(pendingLayout, parent, false);
			break;
		}
		case 2: {
			view = inflater.inflate(receivedLayout, parent, false);
			break;
		}
		case 3: {
			view = inflater.inflate(sentLayout, parent, false);
			break;
		}
		case 4: {
			view = inflater.inflate(LayoutIds.dateItemLayout, parent, false);
			DateViewHolder vh = new DateViewHolder(view);
			return vh;
		}
		default:
			return null;
		}
		// Both listeners are shared instances that act on whatever message the view is tagged with
		// at click time, so a recycled view reports its currently bound item.
		view.setOnClickListener(clickListener);
		view.setOnLongClickListener(longClickListener);
		ItemViewHolder viewHolder = new ItemViewHolder(view);
		if (isRtl)
			viewHolder.titleText.setTextDirection(View.TEXT_DIRECTION_RTL);
		return viewHolder;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener == null)
				return;
			Challenge message = (Challenge) v.getTag();
			listener.onItemClick(message);
		}
	};

	private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false when no listener is set leaves the long press unconsumed.
			if (listener == null)
				return false;
			Challenge message = (Challenge) v.getTag();
			listener.onItemLongClick(message);
			return true;
		}
	};

	public void setListener(ItemActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the given list reference as is, so later outside changes to it need another setItems
	 * or notify call to show.
	 */
	public void setItems(List items) {
		this.items = items;
		notifyDataSetChanged();
	}

	class DateViewHolder extends RecyclerView.ViewHolder {
		TextView dateText;

		public DateViewHolder(View view) {
			super(view);
			dateText = (TextView) view.findViewById(ViewIds.dateText);
		}
	}

	class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView 		   titleText;
		TextView 		   amountText;
		TextView 		   statusText;
		ImageView 		   avatar;
		LinearLayout 	   contentLayout;
		LinearLayout footerLayout;

		public ItemViewHolder(View modelView) {
			super(modelView);
			titleText = (TextView) modelView.findViewById(ViewIds.messageText);
			amountText = (TextView) modelView.findViewById(ViewIds.timeText);
			statusText = (TextView) modelView.findViewById(ViewIds.statusText);
			avatar = (ImageView) modelView.findViewById(ViewIds.avatar);
			contentLayout = (LinearLayout) modelView.findViewById(ViewIds.contentLayout);
			footerLayout = (LinearLayout) modelView.findViewById(ViewIds.footerLayout);
		}
	}
}
