package analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import app.devices2.DeviceInfo;
import app.service.IntentFactory;
import app.transfer4.TransferItem;

/**
 * Builds the intents that open the app's screens, each with the extras its fragment reads. The
 * launcher class opens the main screen. Screens are named by class name, so this class does not
 * depend on the activities it opens.
 */
public class AnalyticsTracker implements IntentFactory {

    private static final String CHAT = "talkie.core.features.chats.activities.chat.ChatActivity";
    private static final String INCOMING_CALL = "talkie.core.features.calls.activities.IncomingCallActivity";
    private static final String INCOMING_FILES =
            "talkie.core.features.file_transfer.activities.files_incoming.IncomingFilesActivity";
    private static final String FILE_CONFLICTS =
            "talkie.core.activities.files_others.file_conflicts.FileConflictsActivity";
    private static final String DEVICE_PICKER = "talkie.core._activities.people.DevicePickerActivity";
    private static final String USER_PROFILE = "talkie.core.activities.user_profile.UserProfileActivity";
    private static final String FILE_EXPLORER = "talkie.core.features.file_explorer.FileExplorerActivity";
    /** The action FileSendController sends the files chosen for several devices under. */
    private static final String SEND_FILES_ACTION =
            "app.filesharing.FileSendController:SEND_FILES_TO_MUPLITPLY_DEVICE";

    private final Context context;
    private final Class launcher;

    public AnalyticsTracker(Context context, Class launcher) {
        this.context = context;
        this.launcher = launcher;
    }

    private Intent screen(String className) {
        return new Intent().setClassName(context, className);
    }

    private static String[] names(List list) {
        return list == null ? null : (String[]) list.toArray(new String[0]);
    }

    /** The chat with the given key. */
    public Intent createScreenIntent(String chatId) {
        return screen(CHAT).putExtra("chatId", chatId);
    }

    @Override
    public Intent createViewIntent(String chatId) {
        return createScreenIntent(chatId);
    }

    /** The device picker; its result (or the broadcast under action) names the chosen devices. */
    public Intent createPickerIntent(int type, String titleText, String action, String bottomTitleText,
            String confirmButtonText, Bundle extraData) {
        return screen(DEVICE_PICKER)
                .putExtra("type", type)
                .putExtra("titleText", titleText)
                .putExtra("action", action)
                .putExtra("bottomTitleText", bottomTitleText)
                .putExtra("confirmButtonText", confirmButtonText)
                .putExtra("extraData", extraData);
    }

    /** The device picker for sending files (type 3) to several devices. */
    @Override
    public Intent createSendIntent(long totalSize, String[] folderNames, long[] folderSizes,
            String[] fileNames, long[] fileSizes, String action, Bundle extraData) {
        return createPickerIntent(3, null, action, null, null, extraData)
                .putExtra("totalSize", totalSize)
                .putExtra("dirNames", folderNames)
                .putExtra("dirSizes", folderSizes)
                .putExtra("fileNames", fileNames)
                .putExtra("fileSizes", fileSizes);
    }

    /** The check of which files already exist in dirPath; the result comes back to the caller. */
    public Intent createConflictCheckIntent(String[] folders, String[] files, String dirPath) {
        return screen(FILE_CONFLICTS)
                .putExtra("dirs", folders)
                .putExtra("files", files)
                .putExtra("dirPath", dirPath);
    }

    /** The profile of a user. */
    public Intent getContactDetails(long userId, boolean startedFromPrivateChat) {
        return screen(USER_PROFILE)
                .putExtra("userId", userId)
                .putExtra("startedFromPrivateChat", startedFromPrivateChat);
    }

    /** The file explorer in the given folder, choosing files there to send to devices. */
    public Intent createShareIntent(String folder) {
        return screen(FILE_EXPLORER)
                .putExtra("mode", 2)
                .putExtra("startDir", folder)
                .putExtra("action", SEND_FILES_ACTION);
    }

    /** The incoming call screen for a device. */
    @Override
    public Intent createNotificationIntent(DeviceInfo device) {
        return screen(INCOMING_CALL).putExtra("userId", device.getId());
    }

    /** The screen that asks whether to accept an incoming transfer. */
    @Override
    public Intent createEditIntent(TransferItem item) {
        return screen(INCOMING_FILES)
                .putExtra("transferId", item.id)
                .putExtra("files", names(item.fileNames))
                .putExtra("folders", names(item.folderNames))
                .putExtra("fileSizes", item.fileSizes)
                .putExtra("folderSizes", item.folderSizes);
    }

    /** The explorer (mode 1) that picks where an incoming transfer is saved; the result goes out under action. */
    @Override
    public Intent createFileIntent(TransferItem item, String action) {
        return screen(FILE_EXPLORER)
                .putExtra("mode", 1)
                .putExtra("action", action)
                .putExtra("requestId", item.id)
                .putExtra("files", names(item.fileNames))
                .putExtra("folders", names(item.folderNames))
                .putExtra("fileSizes", item.fileSizes)
                .putExtra("folderSizes", item.folderSizes);
    }

    /** The main screen. */
    @Override
    public Intent createSettingsIntent() {
        return new Intent(context, launcher);
    }
}
