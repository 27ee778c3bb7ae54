/*
 * Binds each TransferItem to a row with a title, a size, status and contact line, a direction icon
 * tinted by state, a progress bar with percentage, and accept and cancel buttons. The owner
 * replaces the whole list through setItems and receives row taps, accepts and cancels through a
 * TransferActionListener. Accept and cancel share two click listeners attached once per view
 * holder in onCreateViewHolder; these read their item from the view tag that bindItem sets on
 * every bind, so a recycled row acts on the item it currently shows.
 */
package app.transfers;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import common.DrawableIds;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.media.DisplayUtils;
import app.profile2.ProfileStore;
import app.share.FileNames;
import app.transfer4.TransferItem;

import app.labels.LabelResolver;

public class TransferAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final ProfileStore settings;

    /**
     * Raw list owned by the adapter; setItems refills it, so later changes to the caller's
     * collection do not alter it.
     */
    private List items = new ArrayList<>();
    private TransferActionListener listener = null;

    /**
     * One instance serves the accept button of every row; the item comes from the tag, and clicks
     * before setListener are ignored.
     */
    private View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) return;
            TransferItem item = (TransferItem) v.getTag();
            listener.onAccept(item);
        }
    };
    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener == null) return;
            TransferItem item = (TransferItem) v.getTag();
            listener.onCancel(item);
        }
    };

    public TransferAdapter(Context context, LayoutInflater inflater, ProfileStore settings) {
        this.context = context;
        this.inflater = inflater;
        this.settings = settings;
    }

    /**
     * Clears and refills the list, then redraws every row; there is no per-item diffing, so each
     * reload rebinds all visible rows.
     */
    public void setItems(Collection newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TransferViewHolder) holder, position);
    }

    /**
     * Out-of-range positions give null instead of throwing; bindItem then leaves the row as
     * previously bound.
     */
    public TransferItem getItem(int pos) {
        if (pos >= 0 && pos < items.size()) {
            return (TransferItem) items.get(pos);
        } else {
            return null;
        }
    }

    public void bindItem(TransferViewHolder vh, int pos) {
        TransferItem item = getItem(pos);
        if (item == null) return;

        // Tags are refreshed on every bind because holders are reused for other positions and the
        // shared click listeners read the item from them.
        vh.itemView.setTag(item);
        vh.acceptButton.setTag(item);
        vh.cancelButton.setTag(item);

        // A new listener is created per bind and captures this item; it calls the listener without
        // a null check, unlike the accept and cancel handlers.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(item);
            }
        });

        vh.titleText.setText(FileNames.describeFiles(item));

        // The status line is built as size, status and contact label joined by " - ", for example
        // "<size> - <status> - <label>".
        String size = DisplayUtils.formatFileSize(item.size, context) + " - ";

        // States not matched below, such as cancelled or stopped ones, keep this default text.
        int statusTextId = StringIds.statusDefault;
        if (item.direction == TransferItem.TransferDirection.Downloading) {
            switch (item.downloadState) {
                case WaitingAnswer:
                    statusTextId = StringIds.statusWaitingAnswer;
                    break;
                case StartingDownloading:
                case Downloading:
                    statusTextId = StringIds.statusDownloading;
                    break;
                case Downloaded:
                    statusTextId = StringIds.statusDownloaded;
                    break;
            }
        } else {
            switch (item.uploadState) {
                case MakingRequest:
                    statusTextId = StringIds.statusMakingRequest;
                    break;
                case Uploading:
                    statusTextId = StringIds.statusUploading;
                    break;
                case Uploaded:
                    statusTextId = StringIds.statusUploaded;
                    break;
            }
        }
        String status = size + context.getString(statusTextId);
        String text = status + " - " +
            LabelResolver.resolve(item.contact.getUser(), settings);

        vh.statusText.setText(text);
        if (item.direction == TransferItem.TransferDirection.Downloading) {
            vh.icon.setImageResource(DrawableIds.downloadIcon);
        } else {
            vh.icon.setImageResource(DrawableIds.uploadIcon);
        }

        // Only downloadState is checked here, not direction, so the button shows exactly when the
        // item is waiting for an answer.
        if (item.downloadState == TransferItem.DownloadState.WaitingAnswer) {
            vh.acceptButton.setVisibility(View.VISIBLE);
        } else {
            vh.acceptButton.setVisibility(View.GONE);
        }

        // Progress is treated as a fraction and truncated to a whole percent: 0.456 becomes 45,
        // shown as "45%" on a bar with maximum 100. StartingDownloading does not match, so no bar
        // shows before real downloading begins.
        if (item.downloadState == TransferItem.DownloadState.Downloading
            || item.uploadState == TransferItem.UploadState.Uploading) {

            int progress = (int) (item.progress * 100.0);
            vh.progressBar.setVisibility(View.VISIBLE);
            vh.progressBar.setMax(100);
            vh.progressBar.setProgress(progress);
            vh.percentText.setVisibility(View.VISIBLE);
            vh.percentText.setText(progress + "%");
            vh.cancelButton.setVisibility(View.VISIBLE);
        } else {
            vh.progressBar.setVisibility(View.GONE);
            vh.cancelButton.setVisibility(View.GONE);
            vh.percentText.setVisibility(View.GONE);
            // Outside active transfer, cancel is still offered while an upload request is being
            // made or a download awaits an answer.
            if (item.uploadState == TransferItem.UploadState.MakingRequest
                || item.downloadState == TransferItem.DownloadState.WaitingAnswer) {
                vh.cancelButton.setVisibility(View.VISIBLE);
            } else {

                vh.cancelButton.setVisibility(View.GONE);
            }
        }

        // Gray when finished, green while active, red when cancelled or stopped.
        int color = 0xFFC62828;
        // Finished is tested first, so a Downloaded or Uploaded item is gray whatever its other
        // state; red stays only when one of the four cancelled or stopped states matches.
        if (item.uploadState == TransferItem.UploadState.Uploaded
            || item.downloadState == TransferItem.DownloadState.Downloaded) {
            color = Color.GRAY;
        } else if (item.uploadState != TransferItem.UploadState.RequestCancelled
            && item.uploadState != TransferItem.UploadState.UploadingStopped
            && item.downloadState != TransferItem.DownloadState.RequestCancelled
            && item.downloadState != TransferItem.DownloadState.DownloadingStopped) {
            color = 0xFF388E3C;
        }
        vh.icon.setColorFilter(color);
    }

    @Override
    public TransferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(LayoutIds.transferItem, parent, false);
        TransferViewHolder vh = new TransferViewHolder(view);
        vh.acceptButton.setOnClickListener(acceptClickListener);
        vh.cancelButton.setOnClickListener(cancelClickListener);
        return vh;
    }

    /**
     * Looks up the row's views once so binding does not search the view tree for each position.
     */
    class TransferViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView titleText;
        TextView statusText;
        TextView percentText;
        ProgressBar progressBar;
        ImageView acceptButton;
        ImageView cancelButton;

        public TransferViewHolder(View root) {
            super(root);
            icon = root.findViewById(ViewIds.transferIcon);
            titleText = root.findViewById(ViewIds.transferTitle);
            statusText = root.findViewById(ViewIds.transferStatus);
            percentText = root.findViewById(ViewIds.transferPercent);
            progressBar = root.findViewById(ViewIds.transferProgress);
            acceptButton = root.findViewById(ViewIds.acceptButton);
            cancelButton = root.findViewById(ViewIds.cancelButton);
        }
    }

    /**
     * Implemented by the owner to receive row actions; accept and cancel come from the shared
     * button listeners, item click from the per-bind row listener.
     */
    public interface TransferActionListener {
        void onAccept(TransferItem item);
        void onCancel(TransferItem item);
        void onItemClick(TransferItem item);
    }

    /**
     * May be replaced at any time; the shared button listeners read this field on each click.
     */
    public void setListener(TransferActionListener listener) {
        this.listener = listener;
    }

}
