/*
 * Backs the horizontal path bar. It holds a list of FileItem folders and lays them out with a
 * separator view between each pair. Even positions are items and odd positions are separators, so
 * item k sits at position 2k. Binding styles the last position, which is the current folder in the
 * list the controller builds, differently from the rest. A click on an item view reads the
 * FileItem stored in the view's tag and passes it to the OnItemClickListener, if one is set.
 */
package talkie.core.features.file_explorer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.files.FileItem;

/**
 * A simple adapter that is used to back a RecyclerView's list of file items for display.
 */
class FileListAdapter extends RecyclerView.Adapter
{
    /**
     * Holds the title and subtitle views of one folder row.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        final TextView titleView;
        final TextView subtitleView;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            titleView = (TextView) itemView.findViewById(ViewIds.itemTitle);
            subtitleView = (TextView) itemView.findViewById(ViewIds.itemSubtitle);
        }
    }

    /**
     * Separator rows have nothing to bind.
     */
    class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        public EmptyViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(FileItem item);
    }

    private final Context context;

    private final LayoutInflater inflater;

    /**
     * Raw list of FileItem, replaced in full by setItems.
     */
    private final List items;
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Clicks that arrive before a listener is set are ignored.
            if (listener == null)
            {
                return;
            }
            // The tag is set in onBindViewHolder, so it is the item currently bound to this row.
            FileItem item = (FileItem) v.getTag();
            listener.onItemClick(item);
        }
    };
    private OnItemClickListener listener;

    public FileListAdapter(LayoutInflater inflater, Context context)
    {
        this.inflater = inflater;
        this.context = context;

        items = new ArrayList();
    }

    /**
     * With 3 items there are 5 positions: items at 0, 2 and 4, separators at 1 and 3. An empty
     * list gives -1, which is clamped to 0, so a separator never appears on its own.
     */
    @Override
    public int getItemCount()
    {
        // interleave items and separators
        return Math.max(0, (items.size() * 2) - 1);
    }

    @Override
    public int getItemViewType(int position)
    {
        // will return 1 for separator positions (odd numbers) and zero for regular item positions
        return position % 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        if (getItemViewType(position) == 1)
        {
            return;
        }

        // Even position 2k maps to item k; for example, position 4 maps to item 2. An out-of-range
        // index returns null, and the row is left unbound.
        FileItem item = getItem(position / 2);
        if (item == null)
        {
            return;
        }

        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        itemViewHolder.itemView.setTag(item);
        itemViewHolder.titleView.setText(item.getName());

        int textColor1;
        int textColor2;
        // The count is odd, so the last position is always an item. It gets one shared color for
        // both text views, and its subtitle shows only when its name is blank. Earlier items
        // always show the subtitle and use two other colors.
        if (position == (getItemCount() - 1))
        {
            if (item.getName().trim().length() > 0)
            {
                itemViewHolder.subtitleView.setVisibility(View.GONE);
            }
            else
            {
                itemViewHolder.subtitleView.setVisibility(View.VISIBLE);
            }
            textColor1 = 0xEEFFFFFF;
            textColor2 = 0xEEFFFFFF;
        }
        else
        {
            itemViewHolder.subtitleView.setVisibility(View.VISIBLE);
            textColor1 = 0x88FFFFFF;
            textColor2 = 0x55FFFFFF;
        }

        itemViewHolder.titleView.setTextColor(textColor1);
        itemViewHolder.subtitleView.setTextColor(textColor2);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (viewType == 0)
        {
            // Only item rows get the click listener, so separators never report clicks.
            View itemView = inflater.inflate(LayoutIds.fileItem, parent, false);
            ItemViewHolder itemViewHolder = new ItemViewHolder(itemView);
            itemView.setOnClickListener(clickListener);
            return itemViewHolder;
        }
        else
        {
            View itemView = inflater.inflate(LayoutIds.emptyItem, parent, false);
            return new EmptyViewHolder(itemView);
        }
    }

    public FileItem getItem(int position)
    {
        // Returns null outside the range instead of throwing.
        if (position >= 0 && position < items.size())
        {
            return (FileItem) items.get(position);
        }
        return null;
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.listener = listener;
    }

    public void setItems(Collection newItems)
    {
        // The collection's elements are copied into this adapter's own list, and then the whole
        // bar is redrawn.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }
}
