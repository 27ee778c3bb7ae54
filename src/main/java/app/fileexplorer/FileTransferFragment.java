package app.fileexplorer;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.m_2;

import analytics.AnalyticsTracker;
import app.broadcast.LocalBroadcasts;
import app.common.AppPreferences;
import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.filebrowser.FileListDialog;
import app.files.FileItem;
import app.files.FileNameUtils;
import app.media.DisplayUtils;
import app.media.ImageListAdapter;
import app.settings.ActivityBundle;
import app.settings.ScreenState;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import talkie.core.features.file_explorer.FileExplorerController;
import talkie.core.features.file_explorer.FileExplorerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Save screen for the files of one transfer. The outcome goes back as a local broadcast carrying
 * the request id, after which the activity finishes.
 */
public class FileTransferFragment extends FileExplorerFragment implements FileTransferPresenter.FileTransferView {
    private FileDialogListener listener2 = null;

    public interface FileDialogListener {
        void onDialogHidden(FileTransferFragment dialog3);
        void onDialogShown(FileTransferFragment dialog3);
    }
    private FileTransferPresenter presenter;
    private AnalyticsTracker pickerFactory;
    private AppPreferences settings;
    private View rootView2;
    private Button confirmButton;
    private EditText pathField;
    private LinearLayout contentLayout;
    /**
     * Attached to the confirm button only in showFileList, so the button does nothing until the
     * list has been shown.
     */
    private View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.startSave();
        }
    };

    @Override
    protected String getScreenTag() {
        return "File Explorer (Saving files)";
    }

    @Override
    public void E3(View view, Bundle savedInstanceState) {
        super.E3(view, savedInstanceState);
        ((androidx.appcompat.app.d_2) a2()).i0().z(StringIds.saveFilesTitle);
    }

    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle bundle) {
        super.onCreateScope(screenState, bundle);
        // Expects getController to return the FileTransferPresenter built in createController.
        presenter = (FileTransferPresenter) getController();
        pickerFactory = screenState.dataStore;
        settings = screenState.config;
    }

    @Override
    protected void onInitData(ActivityBundle bundle, Bundle savedInstanceState) {
        super.onInitData(bundle, savedInstanceState);

        // All four arrays must be present, and each size array at least as long as its name array,
        // because the presenter sums and indexes them without checks. A missing requestId reads as
        // 0.
        BaseBundle args = f2();
        int transferId = args.getInt("requestId");
        String[] files = args.getStringArray("files");
        String[] folders = args.getStringArray("folders");
        long[] fileSizes = args.getLongArray("fileSizes");
        long[] folderSizes = args.getLongArray("folderSizes");

        presenter.setup(h2(), transferId, files, folders, fileSizes, folderSizes);
    }

    @Override
    protected FileExplorerController createController(ScreenState screenState) {
        return new FileTransferPresenter(this, screenState.sessionInfo.transferService, screenState.tracker);
    }

    /**
     * Valid only between b3 and n3, while listener2 is set.
     */
    @Override
    public void showWriteDenied() {
        listener2.onDialogShown(this);
    }

    public void onCancelClicked() {
        presenter.cancel();
    }

    @Override
    public void onTransferStarted(long totalSize, int dirs, int files) {
        DisplayUtils.formatFileSize(totalSize, a2());
        FileNameUtils.formatCounts(dirs, files, settings.getLanguage());
    }

    @Override
    public void hideDialog() {
        listener2.onDialogHidden(this);
    }


    @Override
    public void a3(int requestCode, int resultCode, Intent data) {
        // Result of the activity started in startPicker
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Missing extras default to hasConflicts true and resolved false, so a result
                // without them makes the presenter send nothing.
                boolean startedDialog = data.getBooleanExtra("hasConflicts", true);
                boolean wasVisible = data.getBooleanExtra("resolved", false);
                ArrayList conflicts = data.getParcelableArrayListExtra("conflicts");
                if (requestCode == 1) {
                    presenter.handleConflictResult(startedDialog, wasVisible, conflicts);
                }
            }
        }
    }

    @Override
    public void b3(Activity activity) {
        super.b3(activity);

        // Ensure that the containing activity has implemented our callbacks
        try {
            listener2 = (FileDialogListener) activity;
        } catch (ClassCastException e) {
            // The failed cast is rethrown with the activity name and the required interface.
            throw new ClassCastException(activity.toString() + " must implement " + FileDialogListener.class.getName());
        }
    }

    @Override
    public void showConflictDialog(String[] folders, long[] folderSizes, String[] files, long[] fileSizes) {
        if(h2() == null) {
            return;
        }
        m_2 fm = g2();
        androidx.fragment.app.d_2 dialog = FileListDialog.newInstance(folders, folderSizes, files, fileSizes, StringIds.fileListDialogTitle);
        try {
            dialog.S4(fm, null);
        } catch (IllegalStateException e) {
            // An IllegalStateException from S4 is reported to Crashlytics and the dialog is
            // dropped without crashing.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void sendResult(String folderName, List conflicts, int transferId,
                           String action, Bundle extraData) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("success", true);
        returnIntent.setAction(action);
        if(extraData != null) {
            returnIntent.putExtra("extraData", extraData);
        }
        returnIntent.putExtra("requestId", transferId);
        returnIntent.putExtra("dirPath", folderName);
        // Copied into a new ArrayList because putParcelableArrayListExtra takes an ArrayList; the
        // elements must be Parcelable.
        returnIntent.putParcelableArrayListExtra("conflicts", new ArrayList<>(conflicts));
        // The broadcast goes out before finish, so receivers get the result even though the screen
        // then closes.
        LocalBroadcasts.get(a2()).send(returnIntent);

        // Exit the UI
        a2().finish();
    }

    @Override
    public View j3(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.j3(inflater, container, savedInstanceState);

        ((androidx.appcompat.app.d_2) a2()).i0().t(ColorRes.actionBarIcon);
        contentLayout = (LinearLayout) root.findViewById(ViewIds.contentLayout);
        confirmButton = (Button) root.findViewById(ViewIds.confirmButton);
        Button conflictsButton = (Button) root.findViewById(ViewIds.conflictsButton);
        conflictsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            presenter.showConflicts();
            }
        });
        pathField = (EditText) root.findViewById(ViewIds.pathField);
        rootView2 = root;
        return root;
    }

    @Override
    public void m3() {
        super.m3();
        // Unregisters the receiver that restoreState registered.
        presenter.stopListening();
    }



    @Override
    public void n3() {
        super.n3();
        // Cleared so the activity is not held after n3; showWriteDenied and hideDialog need it
        // set.
        listener2 = null;
    }

    @Override
    public void startPicker(String[] folders, String[] files, String dirPath) {
        Intent intent = pickerFactory.createConflictCheckIntent(folders, files, dirPath);
        // Request code 1 is the one a3 matches.
        startActivityForResult(intent, 1);
    }


    @Override
    public void showFileList(List<FileItem> items) {
        confirmButton.setOnClickListener(saveClickListener);
        contentLayout.setVisibility(View.VISIBLE);
        // Both bitmaps are decoded again on every call.
        Bitmap checkMarkBitmap = BitmapFactory.decodeResource(a2().getResources(),
                ColorRes.checkMark);
        Bitmap uncheckMarkBitmap = BitmapFactory.decodeResource(a2().getResources(),
                ColorRes.uncheckMark);
        LayoutInflater factory = LayoutInflater.from(a2());
        new ImageListAdapter(a2(), factory, LayoutIds.fileListItem, checkMarkBitmap, uncheckMarkBitmap).setItems(items);
    }

    @Override
    public void A3() {
        super.A3();
        presenter.clearConflict();
    }

    @Override
    public void sendFailure(int transferId, String action, Bundle extraData) {
        Intent returnIntent = new Intent();
        returnIntent.setAction(action);
        if(extraData != null) {
            returnIntent.putExtra("extraData", extraData);
        }
        // Same shape as the success broadcast, but with success false and no path or conflicts;
        // receivers match it by requestId.
        returnIntent.putExtra("success", false);
        returnIntent.putExtra("requestId", transferId);
        LocalBroadcasts.get(a2()).send(returnIntent);

        // Exit the UI
        a2().finish();
    }

    @Override
    public void v3() {
        super.v3();
        int newOrientation = B2().getConfiguration().orientation;
        // The presenter compares this landscape flag with the restored flag from restoreState.
        presenter.onResolutionChosen(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
