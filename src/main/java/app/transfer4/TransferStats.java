/*
 * Read-only progress statistics per device, plus a count of running transfers.
 */
package app.transfer4;

import app.devices2.DeviceInfo;

public interface TransferStats {

    double getAverageDownloadProgress(DeviceInfo device);

    int getCount();

    double getAverageUploadProgress(DeviceInfo device);
}
