/*
 * Screen for choosing the destination folder for a transfer's files, acting as the view that
 * FileTransferPresenter drives. Transfer details arrive as fragment arguments and are handed to
 * the presenter in onInitData. The presenter then calls back through FileTransferView to list the
 * items, show sizes in the action bar subtitle, and open the conflict dialog or the conflict-check
 * activity. A result or failure is sent as a local broadcast carrying the request id, then the
 * hosting activity finishes. The host activity must implement FileDialogListener, which is held
 * only between onAttach and onDetach.
 */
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

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

public class FileTransferFragment extends FileExplorerFragment implements FileTransferPresenter.FileTransferView {
    private FileDialogListener listener2 = null;

    /**
     * Implemented by the host activity. It is told when the presenter asks for the dialog to be
     * shown (write denied) or hidden (finish).
     */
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
     * Not attached to the confirm button until showFileList runs, so the button has no click
     * handler from this class before then.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(StringIds.saveFilesTitle);
    }

    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle bundle) {
        super.onCreateScope(screenState, bundle);
        // The cast reaches the save-specific presenter methods; createController below builds a
        // FileTransferPresenter.
        presenter = (FileTransferPresenter) getController();
        // The screen state's dataStore is used as the factory for the conflict-check intent in
        // startPicker.
        pickerFactory = screenState.dataStore;
        settings = screenState.config;
    }

    @Override
    protected void onInitData(ActivityBundle bundle, Bundle savedInstanceState) {
        super.onInitData(bundle, savedInstanceState);

        // All four arrays must be present, because the presenter sums both size arrays. Item
        // building indexes each size array by its name array's positions, so lengths must match.
        BaseBundle args = getArguments();
        int transferId = args.getInt("requestId");
        String[] files = args.getStringArray("files");
        String[] folders = args.getStringArray("folders");
        long[] fileSizes = args.getLongArray("fileSizes");
        long[] folderSizes = args.getLongArray("folderSizes");

        // The presenter stores this context and uses it to register and unregister its status
        // broadcast receiver.
        presenter.setup(getContext(), transferId, files, folders, fileSizes, folderSizes);
    }

    @Override
    protected FileExplorerController createController(ScreenState screenState) {
        // screenState.tracker is passed in as the presenter's AnswerListener.
        return new FileTransferPresenter(this, screenState.sessionInfo.transferService, screenState.tracker);
    }

    /**
     * Valid only between onAttach and onDetach, while listener2 is set.
     */
    @Override
    public void showWriteDenied() {
        listener2.onDialogShown(this);
    }

    public void onCancelClicked() {
        // The presenter marks itself cancelled, then calls sendFailure, which broadcasts failure
        // and finishes the activity.
        presenter.cancel();
    }

    /**
     * The subtitle reads the formatted total size, a comma, then the folder and file counts worded
     * for the configured language.
     */
    @Override
    public void onTransferStarted(long totalSize, int dirs, int files) {
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(
                DisplayUtils.formatFileSize(totalSize, getActivity()) + ", "
                        + FileNameUtils.formatCounts(dirs, files, settings.getLanguage()));
    }

    @Override
    public void hideDialog() {
        listener2.onDialogHidden(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result of the activity started in startPicker
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing hasConflicts extra defaults to true and a missing resolved extra to
                // false. An incomplete result therefore leads handleConflictResult to send
                // nothing.
                boolean startedDialog = data.getBooleanExtra("hasConflicts", true);
                boolean wasVisible = data.getBooleanExtra("resolved", false);
                // Forwarded by the presenter as the reply's conflict list only when resolved is
                // true.
                ArrayList conflicts = data.getParcelableArrayListExtra("conflicts");
                if (requestCode == 1) {
                    presenter.handleConflictResult(startedDialog, wasVisible, conflicts);
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Ensure that the containing activity has implemented our callbacks
        try {
            listener2 = (FileDialogListener) activity;
        } catch (ClassCastException e) {
            // Rethrown with a message naming the activity, so a host without the callbacks fails
            // as soon as it attaches.
            throw new ClassCastException(activity.toString() + " must implement " + FileDialogListener.class.getName());
        }
    }

    @Override
    public void showConflictDialog(String[] folders, long[] folderSizes, String[] files, long[] fileSizes) {
        // Skipped when the fragment has no context, as happens when it is not attached.
        if(getContext() == null) {
            return;
        }
        FragmentManager fm = getParentFragmentManager();
        androidx.fragment.app.DialogFragment dialog = FileListDialog.newInstance(folders, folderSizes, files, fileSizes, StringIds.fileListDialogTitle);
        try {
            // DialogFragment.show throws IllegalStateException once the state has been saved; the
            // error is recorded instead of crashing the screen.
            dialog.show(fm, null);
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void sendResult(String folderName, List conflicts, int transferId,
                           String action, Bundle extraData) {
        Intent returnIntent = new Intent();
        // A true success flag marks the completed case; sendFailure uses the same action and
        // requestId with success false.
        returnIntent.putExtra("success", true);
        returnIntent.setAction(action);
        // Extra data is optional and left out of the intent when null.
        if(extraData != null) {
            returnIntent.putExtra("extraData", extraData);
        }
        returnIntent.putExtra("requestId", transferId);
        returnIntent.putExtra("dirPath", folderName);
        // Copied into an ArrayList because this extra takes one. conflicts must be non-null and
        // its elements Parcelable.
        returnIntent.putParcelableArrayListExtra("conflicts", new ArrayList<>(conflicts));
        // A local broadcast, so only receivers registered inside this app process get the reply.
        LocalBroadcasts.get(getActivity()).send(returnIntent);

        // Exit the UI
        getActivity().finish();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(ColorRes.actionBarIcon);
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
        // Kept so showFileList can look up the RecyclerView later; showFileList needs the view to
        // exist first.
        rootView2 = root;
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that the presenter's restoreState registered, so status
        // broadcasts stop reaching a destroyed view.
        presenter.stopListening();
    }



    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the activity is not held after onDetach; showWriteDenied and hideDialog need it
        // set.
        listener2 = null;
    }

    @Override
    public void startPicker(String[] folders, String[] files, String dirPath) {
        // Builds the conflict-check intent from the pending items and the chosen folder path.
        Intent intent = pickerFactory.createConflictCheckIntent(folders, files, dirPath);
        // Request code 1 is the one onActivityResult matches.
        startActivityForResult(intent, 1);
    }


    @Override
    public void showFileList(List<FileItem> items) {
        // Saving is enabled only once the items are listed.
        confirmButton.setOnClickListener(saveClickListener);
        contentLayout.setVisibility(View.VISIBLE);
        // Both marker bitmaps are decoded on every call and passed to the adapter for the checked
        // and unchecked row states.
        Bitmap checkMarkBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                ColorRes.checkMark);
        Bitmap uncheckMarkBitmap = BitmapFactory.decodeResource(getActivity().getResources(),
                ColorRes.uncheckMark);
        LayoutInflater factory = LayoutInflater.from(getActivity());
        ImageListAdapter adapter = new ImageListAdapter(getActivity(), factory, LayoutIds.fileListItem, checkMarkBitmap, uncheckMarkBitmap);
        adapter.setItems(items);
        // Looked up through the root view saved in onCreateView.
        RecyclerView itemList = (RecyclerView) rootView2.findViewById(ViewIds.transferFileList);
        itemList.setLayoutManager(new LinearLayoutManager(getActivity()));
        itemList.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reports onSecondaryCleared for this transfer, pairing with the
        // onSecondarySelected call that onPause may trigger.
        presenter.clearConflict();
    }

    @Override
    public void sendFailure(int transferId, String action, Bundle extraData) {
        Intent returnIntent = new Intent();
        returnIntent.setAction(action);
        if(extraData != null) {
            returnIntent.putExtra("extraData", extraData);
        }
        returnIntent.putExtra("success", false);
        returnIntent.putExtra("requestId", transferId);
        LocalBroadcasts.get(getActivity()).send(returnIntent);

        // Exit the UI
        getActivity().finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Landscape is passed as true. The presenter answers only when this matches its restored
        // flag; for example, restored false and portrait gives false == false, so it answers.
        int newOrientation = getResources().getConfiguration().orientation;
        presenter.onResolutionChosen(newOrientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
