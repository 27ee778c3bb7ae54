/*
 * Turns the file-explorer screen into a folder picker. createController supplies a
 * FolderChooserPresenter as the controller, and the toolbar's action button becomes a confirm
 * button. Tapping it asks the presenter for the current path, and the presenter calls back into
 * returnResult. returnResult sends the path, action and optional extras as a local broadcast, then
 * finishes the hosting activity.
 */
package app.folderpicker;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.common.StringIds;
import app.settings.ActivityBundle;
import app.settings.ScreenState;

import talkie.core.features.file_explorer.FileExplorerController;
import talkie.core.features.file_explorer.FileExplorerFragment;

public class FolderChooserFragment extends FileExplorerFragment implements FolderChooserPresenter.ResultCallback {

    private FolderChooserPresenter presenter;

    @Override
    protected String getScreenTag() {
        return "File Explorer (Choosing folder)";
    }

    @Override
    protected void onCreateScope(ScreenState savedState, ActivityBundle savedActivityState) {
        super.onCreateScope(savedState, savedActivityState);
        // The cast relies on createController below, which builds a FolderChooserPresenter as this
        // screen's controller.
        presenter = (FolderChooserPresenter) getController();
    }

    @Override
    protected FileExplorerController createController(ScreenState savedState) {
        return new FolderChooserPresenter(this);
    }

    @Override
    public void returnResult(String dirPath, String action, Bundle extraData) {
        Intent data = new Intent();
        data.setAction(action);
        if (extraData != null) {
            data.putExtra("extraData", extraData);
        }
        // The broadcast carries success=true and dirPath under the action the presenter supplied,
        // so only receivers registered for that action get it; extraData is attached only when
        // non-null.
        data.putExtra("success", true);
        data.putExtra("dirPath", dirPath);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(data);
        // Finishing right after sending closes the picker; LocalBroadcastManager.sendBroadcast
        // queues delivery, so receivers run after this call returns.
        getActivity().finish();
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            presenter.onConfirm();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container,savedInstanceState);

        // The toolbar is forced visible and the subtitle hidden, and the action button's listener
        // becomes the confirm path.
        toolbarContainer.setVisibility(View.VISIBLE);

        subtitleView.setVisibility(View.GONE);
        titleView.setText(StringIds.folderChooserTitle);
        actionButton.setOnClickListener(confirmClickListener);
        return view;
    }
}
