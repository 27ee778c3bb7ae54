/*
 * RecyclerView adapter that shows FileItems with a per-kind icon, the item name and a formatted
 * size, and reports taps to an optional listener. setItems replaces the whole list and redraws it.
 * Each bind attaches a click handler that forwards the bound item through dispatchClick.
 */
package app.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.common.ViewIds;

import app.files.FileItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter {
    private final int layoutResId;
    private final Bitmap uncheckedBitmap;
    private final Bitmap checkedBitmap;
    private final Context context;
    private OnItemClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Raw list filled only by setItems; getItem casts its entries to FileItem, so it must hold
     * FileItems.
     */
    private final List items;

    public interface OnItemClickListener {
        void onItemClick(FileItem fileItem);
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView subtitleView;
        TextView titleView;

        public ImageViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(ViewIds.itemIcon);
            this.titleView = (TextView) view.findViewById(ViewIds.itemTitle);
            this.subtitleView = (TextView) view.findViewById(ViewIds.itemSize);
        }
    }

    public ImageListAdapter(Context context, LayoutInflater inflater, int layoutResId, Bitmap checkedBitmap, Bitmap uncheckedBitmap) {
        this.context = context;
        this.inflater = inflater;
        this.layoutResId = layoutResId;
        this.checkedBitmap = checkedBitmap;
        this.uncheckedBitmap = uncheckedBitmap;
        this.items = new ArrayList();
    }

    /**
     * The listener is read at click time, so one set after binding still receives clicks; with
     * none set, taps are ignored.
     */
    private void dispatchClick(FileItem fileItem, View view) {
        if (listener != null) {
            listener.onItemClick(fileItem);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    /**
     * Copies the collection's elements rather than keeping the collection itself.
     * notifyDataSetChanged then rebinds every visible row.
     */
    public synchronized void setItems(Collection collection) {
        items.clear();
        items.addAll(collection);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((ImageViewHolder) viewHolder, i);
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public FileItem getItem(int i) {
        if (i < 0 || i >= items.size()) {
            return null;
        }
        return (FileItem) items.get(i);
    }

    public void bindViewHolder(ImageViewHolder viewHolder, int i) {
        final FileItem item = getItem(i);
        // A null item leaves the recycled row showing whatever it was last bound to.
        if (item == null) {
            return;
        }
        // Files get checkedBitmap, and every item whose isFile is false gets uncheckedBitmap.
        if (item.isFile) {
            viewHolder.thumbnail.setImageBitmap(checkedBitmap);
        } else {
            viewHolder.thumbnail.setImageBitmap(uncheckedBitmap);
        }
        viewHolder.titleView.setText(item.getName());
        viewHolder.subtitleView.setText(DisplayUtils.formatFileSize(item.getSize(), context));
        // A new listener is set on each bind, so a click reports the item now shown in the
        // recycled row.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchClick(item, view);
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ImageViewHolder(inflater.inflate(layoutResId, viewGroup, false));
    }
}
