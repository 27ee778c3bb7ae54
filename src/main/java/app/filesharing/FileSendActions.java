/*
 * Ways to send files: to a prepared file set, through a file picker, or to one device.
 */
package app.filesharing;

import app.devices2.DeviceInfo;

public interface FileSendActions
{
	void sendFoldersAndFiles(String[] folderNames, String[] fileNames, long[] folderSizes, long[] fileSizes, long totalSize);
	void openFileExplorer();
	void sendFilesToUser(DeviceInfo user);
}
