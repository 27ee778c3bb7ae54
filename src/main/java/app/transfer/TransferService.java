/*
 * Declares the transfer operations callers use: per-id control (pause, cancel, resume), lookups of
 * one or all transfers, per-device speed and progress, the active count, and starting requests or
 * transfers.
 */
package app.transfer;

import java.util.List;

import app.devices2.DeviceInfo;
import app.transfer4.TransferItem;

public interface TransferService {
    void pause(int transferId);

    void cancel(int transferId);

    void resume(int transferId);

    TransferItem getCurrentTransfer();

    TransferItem getTransfer(int transferId);

    double getSpeed(DeviceInfo from);

    double getProgress(DeviceInfo localDevice);

    void addRequest(int transferId, String fileName, List files);

    List getTransfers();

    int getActiveCount();

    void updateTransfer(DeviceInfo localDevice, String[] fileNames, String[] absoluteFilePaths, long[] totalSize, long[] totalFilesCount, long totalCount);
}
