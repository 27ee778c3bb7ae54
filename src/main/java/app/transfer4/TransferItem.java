/*
 * A mutable record of one transfer in either direction. It holds the id, peer, offered names and
 * sizes, progress, and state and reason fields. TransferManager sets downloadState for downloads
 * and uploadState for uploads, and fills the reason fields when a transfer is cancelled or
 * declined.
 */
package app.transfer4;

import java.util.List;

import app.peer.Peer;

public class TransferItem {
    public final int id;
    public final Peer contact;
    public final TransferDirection direction;
    /**
     * These raw lists must hold only Strings; otherwise the toArray calls in the getters throw
     * ArrayStoreException.
     */
    public final List fileNames;
    public final List folderNames;
    public final long[] fileSizes;
    public final long[] folderSizes;
    /**
     * Each call copies the list into a new array.
     */
    public String[] getFileNames() {
        return (String[]) fileNames.toArray(new String[0]);
    }

    public List resultFiles;

    public String[] getFolderNames() {
        return (String[]) folderNames.toArray(new String[0]);
    }

    /**
     * Written by TransferManager.setProgress and averaged per device by TransferNotifier.
     */
    public double progress = 0.0;
    /**
     * Starts as the announced total; setSize replaces it only when the total changes.
     */
    public long size;
    public String peerName;
    public String peerId;
    public DownloadState downloadState;
    public UploadState uploadState;
    public CancelReason cancelReason;
    public DeclineReason declineReason;

    public TransferItem(int id, Peer contact, TransferDirection direction,
                        List fileNames, List folderNames, long size, long[] fileSizes,
                        long[] folderSizes) {
        this.id     = id;
        this.contact = contact;
        this.direction = direction;
        this.fileNames = fileNames;
        this.folderNames = folderNames;
        this.size = size;
        this.fileSizes = fileSizes;
        this.folderSizes = folderSizes;
    }


    public Peer getContact() {
        return contact;
    }

    public enum TransferDirection {
        Uploading,
        Downloading,
    }

    public enum DeclineReason {
        NoAnswer,
        NetworkProblem,
        IncorrectAnswer,
        Aborted,
        Declined
    }

    public enum CancelReason {
        NetworkProblem,
        IncorrectAnswer,
        IncorrectType,
        Aborted,
        Declined
    }

    public enum UploadState {
        MakingRequest,
        RequestCancelled,
        Uploading,
        UploadingStopped,
        Uploaded,
    }

    public enum DownloadState {
        WaitingAnswer,
        RequestCancelled,
        StartingDownloading,
        Downloading,
        DownloadingStopped,
        Downloaded
    }
}
