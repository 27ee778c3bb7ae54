/*
 * Starts file sends from the file explorer and turns the explorer's results into transfers.
 * openFileExplorer and sendFilesToUser open the explorer tagged with a result action.
 * resultReceiver, registered only while the component is active, handles that action: it either
 * hands the files straight to the transfer service for one device or, for several devices, passes
 * them to startFileTransfer. That method opens the send screen built by the intent factory. A
 * START_SENDING_FILES_ACTION broadcast carrying device IDs and the file bundle then leads to one
 * transfer update per known device.
 */
package app.filesharing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import talkie.core.features.file_explorer.FileExplorerActivity;

import app.broadcast.LocalBroadcasts;
import app.common.StringIds;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.runtime.ActivatableComponent;
import app.service.IntentFactory;
import app.transfer.TransferService;

public class FileSendController extends ActivatableComponent implements FileSendActions
{
	private static final String SEND_FILES_TO_DEVICE_ACTION = FileSendController.class.getName() + ":SEND_FILES_TO_DEVICE";
	private static final String SEND_FILES_TO_MULTI_DEVICE_ACTION = FileSendController.class.getName() + ":SEND_FILES_TO_MUPLITPLY_DEVICE";
	private static final String START_SENDING_FILES_ACTION = FileSendController.class.getName() + ":START_SENDING_FILES";

	private final Context context;
	private final DeviceRegistry userRepository;
	private final TransferService transferManager;
	private final IntentFactory intentFactory;
	/**
	 * Results whose success extra is missing or false are ignored. Both file-selection actions
	 * carry the file lists as top-level extras, while START_SENDING_FILES_ACTION carries them
	 * inside extraData under the same keys that startFileTransfer puts in its bundle.
	 */
	private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( intent.getAction().equals(SEND_FILES_TO_DEVICE_ACTION) || intent.getAction().equals(SEND_FILES_TO_MULTI_DEVICE_ACTION) ) {
				boolean success = intent.getBooleanExtra("success", false);

				if ( !success ) {
					return;
				}

				Bundle extraData = intent.getBundleExtra("extraData");
				String[] foldersToSend = intent.getStringArrayExtra("folders");
				String[] filesToSend = intent.getStringArrayExtra("files");
				long[] folderSizes = intent.getLongArrayExtra("folderSizes");
				long[] fileSizes = intent.getLongArrayExtra("fileSizes");
				long totalSize = intent.getLongExtra("totalSize", 0);

				if ( intent.getAction().equals(SEND_FILES_TO_DEVICE_ACTION) ) {
					// userId is the key that sendFilesToUser puts into the extraData bundle; if
					// the registry no longer knows the device, the result ends without a transfer.
					long userId = extraData.getLong("userId");
					DeviceInfo device = userRepository.find(userId);

					if ( device == null ) {
						return;
					}

					transferManager.updateTransfer(device, foldersToSend, filesToSend, folderSizes, fileSizes, totalSize);
				}
				else {
					// A multi-device result holds no target ID, so the files go on to
					// startFileTransfer's send screen instead of the transfer service.
					sendFoldersAndFiles(foldersToSend, filesToSend, folderSizes, fileSizes, totalSize);
				}
			}
			else if ( intent.getAction().equals(START_SENDING_FILES_ACTION) ) {
				long[] userIds = intent.getLongArrayExtra("userIds");
				Bundle extraData = intent.getBundleExtra("extraData");

				String[] foldersToSend = extraData.getStringArray("folders");
				String[] filesToSend = extraData.getStringArray("files");
				long[] folderSizes = extraData.getLongArray("folderSizes");
				long[] fileSizes = extraData.getLongArray("fileSizes");
				long totalSize = extraData.getLong("totalSize", 0L);

				// Each ID gets its own transfer update with the same file lists, and totalSize
				// defaults to 0 when absent. IDs the registry does not know are skipped without
				// ending the loop.
				for ( long userId : userIds ) {
					DeviceInfo user = userRepository.find(userId);

					if ( user == null ) {
						continue;
					}

					transferManager.updateTransfer(user, foldersToSend, filesToSend, folderSizes, fileSizes, totalSize);
				}
			}
		}
	};

	public FileSendController(Context context, DeviceRegistry userRepository, TransferService transferManager, IntentFactory intentFactory) {
		this.context = context;
		this.userRepository = userRepository;
		this.transferManager = transferManager;
		this.intentFactory = intentFactory;
	}

	@Override
	public void sendFoldersAndFiles(String[] folderNames, String[] fileNames, long[] folderSizes, long[] fileSizes, long totalSize) {
		// A null activity makes startFileTransfer launch from the stored context with new-task
		// flags.
		startFileTransfer(null, folderNames, fileNames, folderSizes, fileSizes, totalSize);
	}

	@Override
	public void openFileExplorer() {
		Intent intent = new Intent(context, FileExplorerActivity.class);
		// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.putExtra("mode", 2);
		// This action string is one that resultReceiver handles; unlike the single-device action,
		// it carries no device ID.
		intent.putExtra("action", SEND_FILES_TO_MULTI_DEVICE_ACTION);
		context.startActivity(intent);
	}

	@Override
	public void sendFilesToUser(DeviceInfo device) {
		Intent intent = new Intent(context, FileExplorerActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		Bundle bundle = new Bundle();
		// The device ID goes into extraData, where the receiver reads it back as userId in its
		// single-device branch.
		bundle.putLong("userId", device.getId());
		intent.putExtra("extraData", bundle);
		intent.putExtra("mode", 2);
		intent.putExtra("action", SEND_FILES_TO_DEVICE_ACTION);
		context.startActivity(intent);
	}

	@Override
	protected void onActivate() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SEND_FILES_TO_DEVICE_ACTION);
		filter.addAction(SEND_FILES_TO_MULTI_DEVICE_ACTION);
		filter.addAction(START_SENDING_FILES_ACTION);
		// Results sent while the component is inactive are missed, because the receiver is
		// registered only from here until onDeactivate.
		LocalBroadcasts.getInstance(context).registerReceiver(resultReceiver, filter);
	}

	@Override
	protected void onDeactivate() {
		LocalBroadcasts.getInstance(context).unregisterReceiver(resultReceiver);
	}

	public void startFileTransfer(Activity activity, String[] folderNames, String[] fileNames, long[] folderSizes, long[] fileSizes, long totalSize) {
		Bundle bundle = new Bundle();
		bundle.putStringArray("folders", folderNames);
		bundle.putStringArray("files", fileNames);
		bundle.putLongArray("folderSizes", folderSizes);
		bundle.putLongArray("fileSizes", fileSizes);
		bundle.putLong("totalSize", totalSize);
		String action = START_SENDING_FILES_ACTION;
		String title = context.getText(StringIds.sendFilesTitle).toString();
		// The bundle holds the file lists and sizes under the keys that the
		// START_SENDING_FILES_ACTION branch reads back.
		Intent intent = intentFactory.createSendIntent(totalSize, folderNames, folderSizes, fileNames, fileSizes, action, bundle);
		// A calling Activity starts the screen directly; the stored context needs the new-task
		// flags instead.
		if ( activity != null ) {
			activity.startActivity(intent);
		}
		else {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			context.startActivity(intent);
		}
	}
}
