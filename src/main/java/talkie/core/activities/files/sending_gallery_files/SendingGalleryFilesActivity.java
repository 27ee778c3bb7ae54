/*
 * Opens a system picker for one or more images and hands the chosen files to a sender, without
 * showing content of its own. With a deviceId extra, the files go to that stored device through
 * the device file sender; without one, they go to the gallery file sender. Each path through the
 * result handler ends by finishing the activity.
 */
package talkie.core.activities.files.sending_gallery_files;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import talkie.common.devices.storage.model.Device;
import talkie.common.devices.storage.model.DeviceRepository;
import talkie.common.files.sending.DeviceFileSender;
import talkie.core.AppResources;
import talkie.core.util.FileUris;
import talkie.core.base.ActivityDependencies;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;
import talkie.core.services.sending.GalleryFileSender;
import talkie.core.services.tracking.SendingTracker;

public class SendingGalleryFilesActivity extends BaseActivity {

    private GalleryFileSender galleryFileSender;
    private SendingTracker sendingTracker;
    private DeviceFileSender deviceFileSender;
    private DeviceRepository deviceRepository;

    /**
     * Null when the intent has no deviceId extra, which selects the gallery sender over a specific
     * device.
     */
    private Long deviceId;

    @Override
    protected void injectDependencies(ActivityDependencies dependencies, ContentHost currentComponent) {
        galleryFileSender = dependencies.core.galleryFileSender;
        deviceFileSender = dependencies.transfer.deviceFileSender;
        deviceRepository = dependencies.devices.deviceRepository;
        sendingTracker = dependencies.core.sendingTracker;
    }

    @Override
    protected void setupContent(ContentHost component, Bundle savedInstanceState) {

        // setup layout
        setContentView(AppResources.Layout.simple_fragment_activity);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("deviceId")) {
            deviceId = bundle.getLong("deviceId");
        }

        // The picker is launched only on first creation, so recreating the activity while the
        // picker is open does not open a second one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            String title = getString(AppResources.Strings.files_action_sendFiles);
            try {
                // Request code 1 is the one onActivityResult checks; the tracker is notified only
                // after the chooser starts without error.
                startActivityForResult(Intent.createChooser(intent, title), 1);
                sendingTracker.onFilePickerShown();
            } catch (ActivityNotFoundException e) {
                Crashlytics.logException(e);
                finish();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        String[] filePaths;
        long[] fromBytes;
        long originalSize;
        
        if (requestCode == 1 && resultCode == RESULT_OK) {

            // A single pick arrives as the intent's data URI; a multiple pick arrives as ClipData
            // instead.
            if (data.getData() != null) {
                String filePath = FileUris.getFilePath(this, data.getData());
                // A URI that cannot be resolved to a file path ends the flow without sending.
                if (filePath == null)
                {
                    finish();
                    return;
                }
                File file = new File(filePath);
                filePaths = new String[] {filePath};
                fromBytes = new long[] {file.length()};
                originalSize = file.length();
            }
            else if (Build.VERSION.SDK_INT > 16 && data.getClipData() != null)
            {
                ClipData clipData = data.getClipData();
                List<String> pathList = new ArrayList<String>();

                // Items whose URI yields no path are skipped, so the arrays can be shorter than
                // the selection, or even empty.
                for(int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    String filePath = FileUris.getFilePath(this, item.getUri());
                    if (filePath != null)
                    {
                        pathList.add(filePath);
                    }
                }

                // Example: three picks where one fails to resolve and the others are 100 and 250
                // bytes give two paths, fromBytes {100, 250} and originalSize 350.
                filePaths = new String[pathList.size()];
                fromBytes = new long[pathList.size()];
                originalSize = 0;
                for (int i = 0; i < pathList.size(); i++) {
                    String filePath = pathList.get(i);
                    File file = new File(filePath);
                    filePaths[i] = filePath;
                    fromBytes[i] = file.length();
                    originalSize += file.length();
                }
            } else {
                finish();
                return;
            }

            if (deviceId != null) {
                // If the stored device is no longer found, nothing is sent and the activity still
                // finishes.
                Device device = deviceRepository.findDevice(deviceId);
                if (device != null) {
                    deviceFileSender.sendFiles(device, new String[0], filePaths, new long[0], fromBytes, originalSize);
                }
            }
            else {
                galleryFileSender.sendFiles(new String[0], filePaths, new long[0], fromBytes, originalSize);
            }

            finish();
        }
        else {
            finish();
        }
    }
}
