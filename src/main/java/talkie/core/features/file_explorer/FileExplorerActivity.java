/*
 * Hosts one file-explorer fragment, choosing its subclass from the intent's "mode" extra, and acts
 * both as that fragment's Listener and as the listener for the dialogs it opens. Requests from the
 * fragment (move, rename, create folder, transfer dialog shown or hidden) arrive here, and each
 * one is turned into a dialog shown on the support fragment manager. The dialog's result comes
 * back through onPathChosen, onNameEntered or onConfirm and is handed to explorerFragment. That
 * field links both directions, so onInit sets it on first creation and looks it up again after a
 * restore.
 */
package talkie.core.features.file_explorer;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.dialogs.ConfirmDialogFragment;
import app.dialogs.ErrorDialogFragment;
import app.dialogs.NameInputDialogFragment;
import app.dialogs.PathDialogFragment;
import app.fileexplorer.FileTransferFragment;
import app.folderpicker.FolderChooserFragment;
import filebrowser.FileExplorerActivity2;
import filechooser.ChooseFilesFragment;

import app.common.LayoutIds;
import app.common.ViewIds;

import app.settings.ActivityBundle;
import app.settings.SessionActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

/**
 * A screen that shows a file explorer for managing files on the phone.
 * <p>
 * This activity is a thin host around a single fragment that provides the UI and functionality
 * of the screen. The hosted fragment is either a {@link FileExplorerFragment} by default, or one
 * of its subclasses depending on the "mode" integer of the intent arguments. The default mode is 0.
 *
 * @see FileExplorerFragment
 */
public class FileExplorerActivity extends SessionActivity implements NameInputDialogFragment.NameInputListener,
        PathDialogFragment.PathListener, ConfirmDialogFragment.ConfirmListener, FileExplorerFragment.Listener,
        FileTransferFragment.FileDialogListener
{
    private int mode;
    /**
     * Set in onInit and read by every dialog callback and by back handling. After a restore it
     * points at the fragment the system recreated, not at a new one.
     */
    private FileExplorerFragment explorerFragment;

    @Override
    public void onPathChosen(PathDialogFragment dialog)
    {
        // Goes through the fragment to FileExplorerController.openPath, which passes the file to
        // FileOperations.open and then lists the current directory again.
        explorerFragment.openPath(dialog.getPath());
    }

    @Override
    public void onMoveRequested(FileExplorerFragment explorerFragment, String path)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        // Tells the dialog whether the source is a directory. A path that does not exist also
        // gives false here.
        boolean isDirectory = new File(path).isDirectory();

        DialogFragment dialogFragment = PathDialogFragment.newInstance(isDirectory, path);
        // Showing a dialog commits a fragment transaction, which can throw, for example once the
        // activity state has been saved. The exception is then recorded in Crashlytics instead of
        // crashing the screen, and every dialog shown here uses the same guard.
        try
        {
            dialogFragment.show(fragmentManager, null);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onDialogHidden(FileTransferFragment transferFragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        // A confirmation dialog follows the transfer dialog being hidden. Confirming it reaches
        // onConfirm, which cancels the transfer.
        DialogFragment dialogFragment = ConfirmDialogFragment.newInstance();
        try
        {
            dialogFragment.show(fragmentManager, null);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onNameEntered(NameInputDialogFragment dialog)
    {
        String newName = dialog.getEnteredName();
        // type 0 creates a folder, any other type renames a file
        if (dialog.getType() == 0)
        {
            explorerFragment.createFolder(newName);
        }
        else
        {
            // For a rename, the dialog's default name is the file's old name, set in
            // onRenameRequested. The controller resolves both names inside its current directory
            // and ignores a new name that is blank after trimming.
            String oldName = dialog.getDefaultName();
            explorerFragment.renameFile(oldName, newName);
        }
    }

    @Override
    public void onNameCancelled(NameInputDialogFragment dialog)
    {

    }

    @Override
    public void onDialogShown(FileTransferFragment transferFragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        // An error dialog is opened when the transfer dialog reports it was shown; no result from
        // it is handled in this class.
        DialogFragment dialogFragment = new ErrorDialogFragment();
        try
        {
            dialogFragment.show(fragmentManager, null);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreateFolderRequested(FileExplorerFragment explorerFragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }

        // Type 0 with an empty default marks this as a create-folder dialog in onNameEntered.
        DialogFragment dialogFragment = NameInputDialogFragment.newInstance(0, "");
        try
        {
            dialogFragment.show(fragmentManager, null);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onBackPressed()
    {
        // At "/" the controller finishes the screen. Anywhere else it walks upward to the first
        // parent directory it can list.
        explorerFragment.goUp();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case android.R.id.home:

                // Returning false leaves the home item unconsumed here, so the hosted fragment's
                // own handler can map it to controller.goHome, which finishes the screen.
                return false;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRenameRequested(FileExplorerFragment explorerFragment, String path)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager == null)
        {
            return;
        }
        File file = new File(path);
        // Type 1 marks a rename for onNameEntered. The file's current name becomes the dialog
        // default, which onNameEntered later reads back as the old name.
        DialogFragment dialogFragment = NameInputDialogFragment.newInstance(1, file.getName());
        try
        {
            dialogFragment.show(fragmentManager, null);
        }
        catch (Exception e)
        {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onConfirm(ConfirmDialogFragment dialog)
    {
        // Only the mode 1 fragment has a transfer to cancel; in every other mode confirming does
        // nothing.
        if (explorerFragment instanceof FileTransferFragment)
        {
            ((FileTransferFragment)explorerFragment).onCancelClicked();
        }
    }

    @Override
    protected void onInit(ActivityBundle screenContext, Bundle savedStateBundle)
    {
        setContentView(LayoutIds.activityContainer);

        // Read before the restore check, so mode is set on both paths. Any value other than 1 to 4
        // falls back to the base fragment.
        mode = getIntent().getIntExtra("mode", 0);
        boolean noBack = getIntent().getBooleanExtra("noBack", false);

        /*
         * NOTE: if restoring, the system will make sure the fragment get
         * recreated with same state args
         */
        if (savedStateBundle != null)
        {
            // The system re-adds the hosted fragment on restore, so only the reference is picked
            // up here; creating another would stack a second fragment in the container.
            explorerFragment = (FileExplorerFragment) getSupportFragmentManager().findFragmentById(ViewIds.container);
            return;
        }

        // create a folder explorer based on the mode argument
        if (mode == 1)
        {
            explorerFragment = new FileTransferFragment();
        }
        else if (mode == 3)
        {
            explorerFragment = new FolderChooserFragment();
        }
        else if (mode == 4)
        {
            explorerFragment = new FileExplorerActivity2();
        }
        else if (mode == 2)
        {
            explorerFragment = new ChooseFilesFragment();
        }
        else
        {
            // Mode 0, which is also the default when the extra is absent, and any unlisted mode
            // end here.
            explorerFragment = new FileExplorerFragment();
        }

        // set fragment arguments from intent
        explorerFragment.setArguments(getIntent().getExtras());

        // add the hosted fragment to the screen
        getSupportFragmentManager().beginTransaction().add(ViewIds.container, explorerFragment).commit();
    }
}
