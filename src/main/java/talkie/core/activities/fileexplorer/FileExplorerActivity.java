/*
 * Shows a file browser whose fragment is chosen from the intent's mode, and brokers between that
 * fragment and its dialogs. The fragment asks for folder creation, renaming, item actions or
 * deletion through listener callbacks. The activity shows the matching dialog, and that dialog's
 * listener callback then calls back into the same fragment held in the shared field. Back presses
 * also go straight to that fragment.
 */
package talkie.core.activities.fileexplorer;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;

import java.io.File;

import talkie.core.AppResources;
import talkie.core.activities.fileexplorer.appfiles.AppFilesFragment;
import talkie.core.activities.fileexplorer.media.MediaFragment;
import talkie.core.activities.fileexplorer.folder.FolderFragment;
import talkie.core.activities.fileexplorer.dialogs.ConfirmDialog;
import talkie.core.activities.fileexplorer.dialogs.CreateFolderDialog;
import talkie.core.activities.fileexplorer.dialogs.FileActionDialog;
import talkie.core.activities.fileexplorer.dialogs.OptionsDialog;
import talkie.core.activities.fileexplorer.selection.FileSelectionFragment;
import talkie.core.base.BaseActivity;
import talkie.core.base.ContentHost;

public class FileExplorerActivity
        extends BaseActivity
        implements FileExplorerFragment.Listener,
        ConfirmDialog.Listener, FileActionDialog.Listener, OptionsDialog.Listener,
        FileSelectionFragment.Listener {

    /**
     * The current fragment, either a FileExplorerFragment or one of its subclasses; every dialog
     * result is applied to it.
     */
    private FileExplorerFragment fragment;
    private int mode;

    @Override
    protected void setupContent(ContentHost component, Bundle savedInstanceState) {

        // setup layout
        setContentView(AppResources.Layout.simple_fragment_activity);

        // A missing mode extra reads as 0, which falls through to the plain FileExplorerFragment
        // below; 1 is selection, 2 folder, 3 media and 4 app files.
        mode = getIntent().getIntExtra("mode", 0);
        boolean disableDrawer = getIntent().getBooleanExtra("noBack", false);
        if (!disableDrawer) {
        }
        // After recreation the existing fragment is looked up rather than added again, so the
        // field points at the restored instance the dialogs will call.
        if (savedInstanceState != null) {
            // restore
            fragment = (FileExplorerFragment) getSupportFragmentManager().findFragmentById(AppResources.Id.fragment_container);
        } else {
            // setup
            if (mode == 1) {
                fragment = new FileSelectionFragment();
            } else if (mode == 3) {
                fragment = new MediaFragment();
            } else if (mode == 4) {
                fragment = new AppFilesFragment();
            } else if (mode == 2) {
                fragment = new FolderFragment();
            } else {
                fragment = new FileExplorerFragment();
            }
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(AppResources.Id.fragment_container, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button is reported as not handled here; other items go to the base handling.
        if (item.getItemId() == android.R.id.home) {
            return false;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The base back handling is not called, so leaving the screen depends entirely on the
        // fragment.
        fragment.handleBackPressed();
    }

    @Override
    public void onNewFolderRequested(FileExplorerFragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // Type 0 with empty text marks a new-folder request; onOptionSelected checks the same
            // type to tell it apart from a rename.
            OptionsDialog dialog = OptionsDialog.newInstance(0, "");
            // Showing a dialog can throw, for example once the activity state is saved; the error
            // is logged instead of crashing the screen.
            try {
                dialog.show(fm, null);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onRenameRequested(FileExplorerFragment fragment, String filePath) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // Type 1 is a rename, prefilled with the last path segment, e.g. report.txt for
            // /sdcard/docs/report.txt.
            OptionsDialog dialog = OptionsDialog.newInstance(1, new File(filePath).getName());
            try {
                dialog.show(fm, null);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onItemActionRequested(FileExplorerFragment fragment, String filePath) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            // The dialog gets whether the path is a directory along with the path itself.
            FileActionDialog dialog = FileActionDialog.newInstance(new File(filePath).isDirectory(), filePath);
            try {
                dialog.show(fm, null);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onOptionSelected(OptionsDialog dialog) {
        String name = dialog.getInputText();
        // Any type other than 0 is handled as a rename, using the dialog's initial text as the
        // source and the typed text as the new name.
        if (dialog.getType() == 0)
            fragment.createFolder(name);
        else {
            String path = dialog.getInitialText();
            fragment.renameFile(path, name);
        }
    }

    @Override
    public void onOptionDismissed(OptionsDialog dialog) {
    }

    @Override
    public void onFileActionConfirmed(FileActionDialog dialog) {
        String path = dialog.getFilePath();
        fragment.performFileAction(path);
    }

    @Override
    public void onConfirmationAccepted(ConfirmDialog dialog) {
        // Only the selection fragment has a selection to confirm; in other modes the confirmation
        // is ignored.
        if (fragment instanceof FileSelectionFragment) {
            ((FileSelectionFragment) fragment).confirmSelection();
        }
    }

    @Override
    public void onCreateFolderRequested(FileSelectionFragment selectionFragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            DialogFragment dialog = new CreateFolderDialog();
            try {
                dialog.show(fm, null);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    @Override
    public void onDeleteRequested(FileSelectionFragment selectionFragment) {
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            ConfirmDialog dialog = ConfirmDialog.newInstance();
            try {
                dialog.show(fm, null);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }
}
