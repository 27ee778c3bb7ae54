/*
 * Shows the list of file transfers and turns taps, buttons and menu items into calls on a
 * TransferController, which calls back here with reloaded lists, row detail requests and gallery
 * launches. onCreateScope builds the controller and keeps the layout provider, onInitData hands
 * the controller the activity as its context, onCreateView builds the list and buttons, and
 * onViewCreated starts the controller's broadcast listening, which onDestroyView stops again.
 * Tapping a row opens a FileListDialog whose file names depend on the transfer's direction and on
 * where a download was saved.
 */
package app.transfers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import common.MenuIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.filebrowser.FileListDialog;
import app.profile2.ProfileStore;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;
import app.sync.PathMapper;
import app.transfer4.TransferItem;

import talkie.core.activities.files_others.SendingGalleryFilesActivity;

public class FileTransfersFragment extends ScopedFragment implements TransferController.TransferCallbacks {
    private RecyclerView recyclerView;
    private TransferAdapter adapter;
    private View emptyView;
    /**
     * Created in onCreateScope; the lifecycle methods and every click handler below dereference
     * it, so onCreateScope has to run before any of them.
     */
    private TransferController controller;
    private ProfileStore settings;
    private ActivityBundle layoutProvider;

    @Override
    protected String getScreenTag() {
        return "File Transfers";
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering also reloads the list at once and calls onTransfersChanged synchronously,
        // which touches the list and empty views; those come from onCreateView, which has already
        // returned by the time onViewCreated runs.
        controller.registerReceiver();
    }

    @Override
    protected void onCreateScope(ScreenState appState, ActivityBundle layoutProvider) {
        super.onCreateScope(appState, layoutProvider);
        settings = appState.theme.profileStore;
        // Kept only so onCreateView can ask it for the layout to inflate.
        this.layoutProvider = layoutProvider;
        controller = new TransferController(
                this,
                appState.sessionInfo.transferService,
                appState.tracker,
                appState.analytics
        );
    }

    @Override
    protected void onInitData(ActivityBundle layoutProvider, Bundle savedInstanceState) {
        super.onInitData(layoutProvider, savedInstanceState);
        // registerReceiver and unregisterReceiver look up the broadcast hub with this context, so
        // it has to be set before onViewCreated registers.
        controller.setContext(getActivity());
        // Without this the fragment would never get onCreateOptionsMenu or onOptionsItemSelected
        // calls.
        setHasOptionsMenu(true);
    }

    @Override
    public void onTransferRequested(TransferItem item) {
        // A detached fragment has no activity to host the dialog, so the request is dropped.
        if (getActivity() == null) return;

        FragmentManager fm = getParentFragmentManager();
        DialogFragment dialog;

        // Uploads, and downloads not yet accepted (no destination yet), list folder and file
        // names exactly as the item holds them.
        if (item.direction == TransferItem.TransferDirection.Uploading
                || (item.peerName == null && item.peerId == null)) {
            dialog = FileListDialog.newInstance(
                    item.getFolderNames(),
                    item.folderSizes,
                    item.getFileNames(),
                    item.fileSizes,
                    StringIds.fileListTitle
            );
        } else {
            // A download that has a peer name is shown as one file entry named after it, with no
            // folders; the item's folder and file size arrays are passed on unchanged.
            if (item.peerName != null) {
                String[] fileNames = new String[]{item.peerName};
                String[] emptyFolders = new String[]{};
                dialog = FileListDialog.newInstance(
                        emptyFolders,
                        item.folderSizes,
                        fileNames,
                        item.fileSizes,
                        StringIds.fileListTitle
                );
            } else {
                // Each original name is passed through a PathMapper built from the peer id and the
                // result files, keeping the same index, so a download of three files yields three
                // resolved names whose sizes still line up with fileSizes.
                String[] originalFileNames = item.getFileNames();
                String[] redirectedFileNames = new String[originalFileNames.length];
                PathMapper pathMapper = new PathMapper(item.peerId, item.resultFiles);
                for (int i = 0; i < originalFileNames.length; i++) {
                    redirectedFileNames[i] = pathMapper.resolveFile(originalFileNames[i], true);
                }
                dialog = FileListDialog.newInstance(
                        item.getFolderNames(),
                        item.folderSizes,
                        redirectedFileNames,
                        item.fileSizes,
                        StringIds.fileListTitle
                );
            }
        }
        // Showing a dialog after the host's state has been saved throws IllegalStateException; the
        // error is recorded in Crashlytics and the dialog is simply not shown.
        try {
            dialog.show(fm, null);
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.transfersMenu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(layoutProvider.getTransfersLayout(), container, false);
        adapter = new TransferAdapter(getContext(), inflater, settings);
        recyclerView = root.findViewById(ViewIds.transfersList);
        emptyView = root.findViewById(ViewIds.emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        // Row actions go straight to the controller: accept asks it to accept a download, cancel
        // lets it decide from the item's state, and a row tap comes back here through
        // onTransferRequested.
        adapter.setListener(new TransferAdapter.TransferActionListener() {
            @Override
            public void onAccept(TransferItem item) {
                controller.acceptDownload(item);
            }

            @Override
            public void onCancel(TransferItem item) {
                controller.handleTransferState(item);
            }

            @Override
            public void onItemClick(TransferItem item) {
                controller.requestTransfer(item);
            }
        });
        Button btnCancelAll = root.findViewById(ViewIds.cancelAllButton);
        btnCancelAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.cancelAllTransfers();
            }
        });
        Button btnSend = root.findViewById(ViewIds.sendButton);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onSendClicked();
            }
        });
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so broadcasts stop reaching
        // onTransfersChanged once the views it updates are gone.
        controller.unregisterReceiver();
    }

    @Override
    public void onTransfersChanged(List<TransferItem> items) {
        // With no transfers the empty view replaces the list; the adapter is not updated in that
        // case and keeps its previous rows, hidden.
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(items);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.clearTransfersItem) {
            controller.clearTransfers();
            return true;
        }
        if (item.getItemId() == ViewIds.receiveItem) {
            controller.onReceiveClicked();
            return true;
        }
        // Returning false for other items lets the host activity or other fragments handle them.
        return false;
    }

    @Override
    public void onOpenGallery() {
        // Unlike onTransferRequested this does not check getActivity() for null, so it relies on
        // being called while attached.
        Intent intent = new Intent(getActivity(), SendingGalleryFilesActivity.class);
        getActivity().startActivity(intent);
    }

}
