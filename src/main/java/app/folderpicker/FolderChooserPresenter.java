/*
 * Adds a confirm step to the file-explorer controller: onConfirm hands the current path, plus the
 * action and extraData held by the base controller, to the result callback.
 */
package app.folderpicker;

import android.os.Bundle;

import talkie.core.features.file_explorer.FileExplorerController;

public class FolderChooserPresenter extends FileExplorerController {

    public interface ResultCallback extends ExplorerView {
        void returnResult(String path, String action, Bundle extra);
    }

    private final ResultCallback fragment;

    public FolderChooserPresenter(ResultCallback fragment) {
        super(fragment);
        this.fragment = fragment;
    }

    public void onConfirm() {
        fragment.returnResult(getCurrentPath(), action, extraData);
    }
}
