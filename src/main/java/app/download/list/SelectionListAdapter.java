/*
 * Shows DeviceInfo rows in a RecyclerView, optionally led by one header row whose view comes from
 * an AdSlot, so every position is offset by headerCount. Each bind asks ItemStateFactory for a
 * fresh ItemState and maps it to text, percentages and the visibility of the row's icons and
 * buttons. In selection mode each row shows a checkbox, and selectedItems records the checked
 * items. Listeners are attached once per holder and read the row's DeviceInfo from view tags
 * written during bind, so each user action reaches ItemActionListener with the current item, or is
 * dropped when no listener is set.
 */
package app.download.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import imagecache.BitmapSource;

import app.banner.AdSlot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.call2.CallStatus;

import app.devices2.DeviceInfo;

import app.media.DisplayUtils;

import app.common.ResourceIdsTwo;
import app.common.ViewIds;

public class SelectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Raw list of DeviceInfo; the item at position p sits at index p - headerCount.
     */
    private final List items;

    /**
     * Checked items, matched through DeviceInfo's equals and hashCode; setItems and
     * setSelectionMode leave it unchanged.
     */
    private final Set selectedItems;

    private final ItemStateFactory itemStateFactory;

    private final BitmapSource imageLoader;

    private final LayoutInflater inflater;

    private final Context context;

    /**
     * Layout for item rows; it must contain every id ItemViewHolder looks up.
     */
    private final int itemLayoutRes;

    private final AdSlot headerViewProvider;

    private final Object headerArg;

    /**
     * True only when a provider was given and reported itself enabled at construction.
     */
    private final boolean hasHeader;

    /**
     * While false, checkbox changes are ignored and row taps go to onItemTapped.
     */
    private boolean selectionMode;

    private ItemActionListener listener;

    /**
     * Either 0 or 1, fixed in the constructor; a header that loads later is not added.
     */
    private int headerCount = 0;

    /**
     * Gates the three action buttons only; progress and selection views ignore it.
     */
    private boolean statusVisible;

    public SelectionListAdapter(
            Context context,
            int itemLayoutId,
            BitmapSource imageLoader,
            ItemStateFactory itemStateFactory,
            AdSlot headerViewProvider,
            Object headerArg
    ) {
        this.inflater = LayoutInflater.from(context);
        this.itemLayoutRes = itemLayoutId;
        this.context = context;
        this.imageLoader = imageLoader;
        this.itemStateFactory = itemStateFactory;
        this.headerViewProvider = headerViewProvider;
        this.headerArg = headerArg;
        if(headerViewProvider != null) hasHeader = headerViewProvider.isEnabled();
        else hasHeader = false;
        this.items = new ArrayList();
        this.selectedItems = new HashSet();
        // The provider must be both enabled and loaded at this moment; the && keeps isLoaded from
        // running on a null provider.
        headerCount = hasHeader && headerViewProvider.isLoaded() ? 1 : 0;
    }

    /**
     * Maps an adapter position to an item, returning null for the header or any position outside
     * the list; with a header and 3 items, positions 1 to 3 give indices 0 to 2.
     */
    private DeviceInfo getItemAt(int position)
    {
        final int index = position - headerCount;
        if (index >= 0 && index < items.size()) {
            return (DeviceInfo) items.get(index);
        }
        return null;
    }

    /**
     * Keeps selectedItems in step with a row checkbox. Each branch reports to the listener only
     * when the set actually changes, so a repeated or already-matching check state causes no
     * callback.
     */
    private CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (!selectionMode) {
                return;
            }

            // The tag is written in onBindViewHolder before the box is checked, so it names the
            // row's current item.
            DeviceInfo item = (DeviceInfo) buttonView.getTag();

            if (!isChecked) {
                if (selectedItems.remove(item))
                {
                    if(listener != null) {
                        listener.onSelectionChanged(item, false);
                    }
                }
            } else if (!selectedItems.contains(item)) {
                selectedItems.add(item);
                if(listener != null) {
                    listener.onSelectionChanged(item, true);
                }
            }
        }
    };

    /**
     * Overridable hook for thumbnail clicks; the default forwards to the listener when one is set.
     */
    protected void onItemClick(View view, DeviceInfo item)
    {
        if (listener == null) {
            return;
        }

        listener.onItemClicked(view, item);
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            DeviceInfo bi = (DeviceInfo) view.getTag();
            onItemClick(view, bi);
        }
    };

    public void toggleSelectAll()
    {
        // Selects everything unless every listed item is already selected, in which case
        // it clears. The set ignores duplicates on addAll.
        if(!selectedItems.containsAll(items))
        {
            //select all
            selectedItems.addAll(items);
        } else
        {
            //select none
            selectedItems.clear();
        }
        // The rebind sets each checkbox to the new set state; the check listener then finds
        // nothing to change, so onSelectionChanged is not fired for these bulk changes.
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the selection from ids, keeping only items already in the list, so call it after
     * setItems. It does not notify, so checkboxes update on the next bind.
     */
    public void restoreSelection(long []ids) {
        selectedItems.clear();
        List idlist = new ArrayList();
        for(long l : ids) {
            idlist.add(l);
        }
        for(DeviceInfo bi : (List<DeviceInfo>) items)
        {
            if(idlist.contains(bi.getId())) {
                selectedItems.add(bi);
            }
        }
    }

    /**
     * Rebinds all rows to show or hide checkboxes; the selection set is kept across mode changes.
     */
    public void setSelectionMode(boolean showSelection) {
        this.selectionMode = showSelection;
        notifyDataSetChanged();
    }

    public void setItems(Collection baseItems) {
        this.items.clear();
        this.items.addAll(baseItems);
        notifyDataSetChanged();
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    public void setStatusVisible(boolean statusVisible) {
        this.statusVisible = statusVisible;
        notifyDataSetChanged();
    }

    /**
     * Overridable hook; onBindViewHolder passes the subtitle view, which gets a status label built
     * from availability and request status.
     */
    protected void bindProgressText(TextView progressTextView, DeviceInfo item, ItemStateFactory.ItemState state) {
        progressTextView.setText(DisplayUtils.getStatusLabel(state.available, state.requestStatus));
    }

    /**
     * Returns false without a listener so the long press is left unconsumed.
     */
    private View.OnLongClickListener rowLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (listener == null) {
                return false;
            }

            DeviceInfo bi = (DeviceInfo) view.getTag();
            listener.onItemLongClicked(bi);
            return true;
        }
    };

    /**
     * Without a listener a tap does nothing, even in selection mode. In selection mode the row's
     * checkbox is toggled, which goes through checkChangeListener; otherwise the tap becomes
     * onItemTapped.
     */
    private View.OnClickListener rowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener == null) {
                return;
            }

            if (selectionMode) {
                final CheckBox checkBox = view.findViewById(ViewIds.checkBox);
                checkBox.toggle();
            } else {
                DeviceInfo bi = (DeviceInfo) view.getTag();
                listener.onItemTapped(bi);
            }
        }
    };

    @Override
    public int getItemCount() {
        return items.size()+headerCount;
    }

    /**
     * 0 is the header, 1 an item, -1 any out-of-range position; with one header and 2 items,
     * position 0 gives 0, positions 1 and 2 give 1, and 3 gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0) {
            return -1;
        } else if (position < headerCount) {
            return 0;
        } else if (position < headerCount + items.size()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Only item rows are bound; the header's content is attached once when its holder is
        // created.
        if (getItemViewType(position) == 1) {
            DeviceInfo item = getItemAt(position);

            if (item == null) {
                return;
            }

            ItemViewHolder holder = (ItemViewHolder)viewHolder;

            // Tags are rewritten on each bind because holders are recycled, and every click
            // listener reads its item from them.
            holder.itemView.setTag(item);
            holder.checkBox.setTag(item);
            holder.thumbnailView.setTag(item);
            holder.primaryButton.setTag(item);
            holder.secondaryButton.setTag(item);
            holder.tertiaryButton.setTag(item);

            // State is rebuilt on each bind, so every bind queries the factory's stores again.
            ItemStateFactory.ItemState state = itemStateFactory.buildState(item);

            holder.titleView.setText(state.title);

            imageLoader.createLoader().loadImage(holder.thumbnailView, item.getId());

            bindProgressText(holder.subtitleView, item, state);

            // Each branch sets both VISIBLE and GONE because a recycled holder keeps the
            // visibility of its previous row.
            if(statusVisible && state.downloadActive) {
                holder.primaryButton.setVisibility(View.VISIBLE);
            } else {
                holder.primaryButton.setVisibility(View.GONE);
            }

            // The tertiary button below shows for any status other than None, so it can appear
            // together with this one.
            if(statusVisible && state.requestStatus == CallStatus.InRequest) {
                holder.secondaryButton.setVisibility(View.VISIBLE);
            } else {
                holder.secondaryButton.setVisibility(View.GONE);
            }

            if(statusVisible && state.requestStatus != CallStatus.None) {
                holder.tertiaryButton.setVisibility(View.VISIBLE);
            } else {
                holder.tertiaryButton.setVisibility(View.GONE);
            }

            // -1 means no progress; other values are fractions shown as percent, so 0.425 becomes
            // Math.round(42.5) = 43 and the text reads "43%".
            if(state.progress != -1) {
                holder.progressIcon.setVisibility(View.VISIBLE);
                holder.progressText.setText(Math.round(state.progress*100) + "%");
                holder.progressText.setVisibility(View.VISIBLE);
            } else {
                holder.progressIcon.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
            }

            if(state.secondaryProgress != -1) {
                holder.leftIcon.setVisibility(View.VISIBLE);
                holder.secondaryText.setText(Math.round(state.secondaryProgress*100) + "%");
                holder.secondaryText.setVisibility(View.VISIBLE);
            } else {
                holder.leftIcon.setVisibility(View.GONE);
                holder.secondaryText.setVisibility(View.GONE);
            }

            if (selectionMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // setChecked may fire checkChangeListener, but the value matches the set, so no
                // selection change or callback follows.
                holder.checkBox.setChecked(selectedItems.contains(item));
                if (holder.selectArea != null) {
                    holder.selectArea.setVisibility(View.VISIBLE);
                }
            } else {
                holder.checkBox.setVisibility(View.GONE);
                if (holder.selectArea != null) {
                    holder.selectArea.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Click listeners are attached once per holder and look up the item through tags at click
     * time, so they stay correct after recycling.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 1)
        {
            View device = inflater.inflate(itemLayoutRes, parent, false);
            final ItemViewHolder holder = new ItemViewHolder(device);
            holder.checkBox.setOnCheckedChangeListener(checkChangeListener);
            holder.thumbnailView.setOnClickListener(itemClickListener);
            holder.primaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    DeviceInfo bi = (DeviceInfo) view.getTag();
                    listener.onOpenClicked(bi);
                }
            });
            holder.secondaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    DeviceInfo bi = (DeviceInfo) view.getTag();
                    listener.onCancelClicked(bi);
                }
            });
            holder.tertiaryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    DeviceInfo bi = (DeviceInfo) view.getTag();
                    listener.onRemoveClicked(bi);
                }
            });
            // The wider select area only toggles the box, leaving the selection logic to
            // checkChangeListener.
            holder.selectArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.checkBox.toggle();
                }
            });
            device.setOnClickListener(this.rowClickListener);
            device.setOnLongClickListener(this.rowLongClickListener);
            return holder;
        }
        // This view type is returned only when headerCount is 1, which requires a non-null
        // provider.
        if(viewType == 0) {
            //header
            FrameLayout frameLayout = new FrameLayout(context);
            // Fixed header height from a dimension resource; the attached view fills the frame.
            int height = (int)(context.getResources().getDimension(ResourceIdsTwo.firstId));
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            View view = headerViewProvider.attachAd(headerArg);
            frameLayout.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return new PlaceholderViewHolder(frameLayout);
        }
        return null;
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    /**
     * Returns a copy, so callers can change it without touching the adapter's selection.
     */
    public Set getSelectedItems() {
        return new HashSet(selectedItems);
    }

    /**
     * Callbacks map to views: onItemTapped for a row tap outside selection mode, onItemClicked for
     * the thumbnail, onOpenClicked, onCancelClicked and onRemoveClicked for the primary, secondary
     * and tertiary buttons, onItemLongClicked for a long press, and onSelectionChanged for
     * checkbox changes in selection mode.
     */
    public interface ItemActionListener {

        public void onItemTapped(DeviceInfo item);

        public void onItemClicked(View view, DeviceInfo item);

        public void onOpenClicked(DeviceInfo item);

        public void onItemLongClicked(DeviceInfo item);

        public void onSelectionChanged(DeviceInfo item, boolean selected);

        public void onRemoveClicked(DeviceInfo item);

        public void onCancelClicked(DeviceInfo item);
    }
}
