/*
 * Tracks the transfers that are currently running, grouped per device, to answer progress
 * statistics. It broadcasts transferProgressUpdated for a single transfer and
 * activatedTransfersChanged when the running set changes. TransferManager calls the
 * package-private add and remove methods when transfers start and finish, and notifyProgress or
 * notifyStatus on updates. Every method is synchronized on the notifier.
 */
package app.transfer4;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.broadcast.LocalBroadcasts;
import app.devices2.DeviceInfo;
import app.transfer.EventNames;

public class TransferNotifier implements TransferStats {

    /**
     * Maps a device to its PeerTransfers; a group is created on first add and never removed, so an
     * emptied group makes the averages return -1.
     */
    private final HashMap groups;
    /**
     * Holds running transfers of both directions; its size is getCount.
     */
    private final List pendingTransfers;

    private final Context context;

    public TransferNotifier(Context context) {
        this.context = context;
        pendingTransfers = new LinkedList();
        groups = new HashMap();
    }

    private void broadcastTransferChanged(int transferId) {
        Intent intent = new Intent(EventNames.transferProgressUpdated);
        intent.putExtra("transferId", transferId);
        LocalBroadcasts.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastListChanged() {
        Intent intent = new Intent(EventNames.activatedTransfersChanged);
        LocalBroadcasts.getInstance(context).sendBroadcast(intent);
    }


    synchronized void addDownload(DeviceInfo senderId, TransferItem tw) {
        PeerTransfers pg = (PeerTransfers) groups.get(senderId);
        if (pg == null) {
            pg = new PeerTransfers();
            groups.put(senderId, pg);
        }
        // Re-adding the same id replaces the map entry, but the list gains a second entry that
        // getCount counts until it is removed too.
        pg.downloadEntries.put(tw.id, tw);
        pendingTransfers.add(tw);

        broadcastTransferChanged(tw.id);
        broadcastListChanged();
    }

    @Override
    public synchronized double getAverageDownloadProgress(DeviceInfo senderId) {
        PeerTransfers pg = (PeerTransfers) groups.get(senderId);
        if (pg == null) return -1;

        double progress = 0.0;
        for (Map.Entry e : (Set<Map.Entry>) pg.downloadEntries.entrySet()) {
            progress += ((TransferItem) e.getValue()).progress;
        }

        // Example: two downloads at 0.2 and 0.6 average to 0.4; a group with no downloads gives
        // -1, the same as an unknown device.
        if (pg.downloadEntries.size() > 0) {
            return progress / (double) pg.downloadEntries.size();
        } else {
            return -1;
        }
    }

    synchronized void addUpload(DeviceInfo senderId, TransferItem rt) {
        PeerTransfers pg = (PeerTransfers) groups.get(senderId);
        if (pg == null) {
            pg = new PeerTransfers();
            groups.put(senderId, pg);
        }
        pg.uploadEntries.put(rt.id, rt);
        pendingTransfers.add(rt);
        broadcastTransferChanged(rt.id);
        broadcastListChanged();
    }

    @Override
    public synchronized int getCount() {
        return pendingTransfers.size();
    }

    @Override
    public synchronized double getAverageUploadProgress(DeviceInfo user) {
        PeerTransfers pg = (PeerTransfers) groups.get(user);
        if (pg == null) return -1.0;

        double progress = 0.0;

        for (Map.Entry e : (Set<Map.Entry>) pg.uploadEntries.entrySet()) {
            progress += ((TransferItem) e.getValue()).progress;
        }

        if (pg.uploadEntries.size() > 0) {
            return progress / (double) pg.uploadEntries.size();
        } else {
            return -1.0;
        }
    }

    /**
     * notifyProgress and notifyStatus send the same broadcast.
     */
    synchronized void notifyProgress(int id) {
        broadcastTransferChanged(id);
    }

    synchronized void notifyStatus(int id) {
        broadcastTransferChanged(id);
    }

    synchronized void removeDownload(DeviceInfo senderId, TransferItem rt) {
        PeerTransfers pg = (PeerTransfers) groups.get(senderId);
        // An unknown device returns before the list is touched or anything is broadcast.
        if (pg == null) {
            return;
        }
        pg.downloadEntries.remove(rt.id);
        pendingTransfers.remove(rt);
        broadcastTransferChanged(rt.id);
        broadcastListChanged();
    }

    synchronized void removeUpload(DeviceInfo recipientId, TransferItem rt) {
        PeerTransfers pg = (PeerTransfers) groups.get(recipientId);
        if (pg == null) {
            return;
        }
        pg.uploadEntries.remove(rt.id);
        pendingTransfers.remove(rt);
        broadcastTransferChanged(rt.id);
        broadcastListChanged();
    }

    /**
     * Keeps one device's transfers by id, downloads and uploads apart.
     */
    private class PeerTransfers {
        final Map downloadEntries;
        final Map uploadEntries;

        PeerTransfers() {
            downloadEntries = new HashMap();
            uploadEntries = new HashMap();
        }
    }
}
