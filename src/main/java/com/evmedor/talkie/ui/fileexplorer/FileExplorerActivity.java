/*
 * Hosts one file-explorer fragment, picked by the "mode" intent extra, and acts as the listener
 * for both that fragment and its dialogs. Requests from the fragment (new folder, rename, delete,
 * mode, new file) open dialogs. The dialog callbacks then do the file work on disk and refresh or
 * navigate the fragment. explorerFragment is set only in onCreate, either looked up in the
 * container after recreation or newly built, so every callback depends on onCreate having run
 * first.
 */
package com.evmedor.talkie.ui.fileexplorer;

import android.os.Bundle;
import android.view.MenuItem;

import com.evmedor.talkie.core.BaseActivity;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.CoreStrings;
import com.evmedor.talkie.core.core.AppComponents;
import com.evmedor.talkie.core.messaging.Notifier;
import com.evmedor.talkie.ui.fileexplorer.a.DeleteDialog;
import com.evmedor.talkie.ui.fileexplorer.a.FileRenameListener;
import com.evmedor.talkie.ui.fileexplorer.a.FolderCreateListener;
import com.evmedor.talkie.ui.fileexplorer.a.ModeChangeListener;
import com.evmedor.talkie.ui.fileexplorer.a.ModeDialog;
import com.evmedor.talkie.ui.fileexplorer.a.NameInputDialog;
import com.evmedor.talkie.ui.fileexplorer.a.NewFolderDialog;

import java.io.File;

public class FileExplorerActivity extends BaseActivity
		implements ModeChangeListener, FolderCreateListener, FileRenameListener, ExplorerActionListener, NewFileListener {
	/**
	 * Shows the result and name-conflict messages for folder creation and renaming.
	 */
	private final Notifier settings = AppComponents.uiComponents.notifier;

	private ExplorerFragment explorerFragment;
	/**
	 * Intent mode read in onCreate: 1, 2, 3 and 4 pick the matching fragment subclass, and any
	 * other value gives a plain ExplorerFragment.
	 */
	private int mode;
	
	@Override
	public void onModeDialogResult(ModeDialog dialog) {
		// The cast assumes that a fragment reporting mode 1 is a ModeExplorerFragment, which is
		// what onCreate builds for intent mode 1.
		if (explorerFragment.getMode() == 1)
			((ModeExplorerFragment) explorerFragment).applyMode();
	}

	@Override
	public void onDeleteConfirmed(DeleteDialog dialog) {
		// Files and directories are both removed this way, and the refresh makes the list match
		// the disk.
		FileUtils.deleteRecursively(new File(dialog.getTargetPath()));
		explorerFragment.refresh();
	}

	@Override
	public void onNameInputConfirmed(NameInputDialog dialog) {
		// Both branches join the fragment's current directory and the typed name, so path
		// "/sdcard" with name "Docs" gives "/sdcard/Docs".
		String path = explorerFragment.getPath();
		String name = dialog.getNewName();

		// Type 0 creates a folder, otherwise the entry is renamed
		if (dialog.getType() == 0) {
			File folder = new File(path + File.separator + name);
			boolean success = false;
			// An existing folder only produces a message. If a plain file already has the name,
			// mkdir fails and the "not created" message is shown.
			if (folder.exists() && folder.isDirectory()) {
				settings.showMessage(CoreStrings.explorer_message_folderWithSameNameExists, false);
			} else {
				success = folder.mkdir();
				if (success) {
					settings.showMessage(CoreStrings.explorer_message_folderCreated, false);
					// After it is created, the fragment moves into the new folder.
					explorerFragment.navigateTo(path + File.separator + name);
				} else if (!success) {
					settings.showMessage(CoreStrings.explorer_message_folderNotCreated, false);
				}
			}
		} else {
			// The original name is resolved in the current directory, so renaming relies on the
			// target being an entry of the directory being shown.
			String oldName = dialog.getOriginalName();
			String originalPath = path + File.separator + oldName;
			String newPath = path + File.separator + name;
			File newFile = new File(newPath);
			// Any existing entry at the new path blocks the rename, and the message depends on
			// whether that entry is a folder. The list is refreshed only when the rename succeeds.
			if (newFile.exists()) {
				if (newFile.isDirectory())
					settings.showMessage(CoreStrings.explorer_message_folderWithSameNameExists, false);
				else
					settings.showMessage(CoreStrings.explorer_message_fileWithSameNameExists, false);
			} else if (FileUtils.renameFile(originalPath, name)) {
				explorerFragment.refresh();
			}
		}
	}

	@Override
	public void onNameInputCancelled(NameInputDialog dialog) {

	}
	
	@Override
	public void onNewFolderRequested(ExplorerFragment fragment) {
		// Type 0 with an empty name means a new folder. Rename uses type 1 with the entry's
		// current name, and onNameInputConfirmed branches on this same type.
		NameInputDialog dialog = NameInputDialog.newInstance(0, "");
		dialog.a(aC(), null);
	}

	@Override
	public void onRenameRequested(ExplorerFragment fragment, String path) {
		File target = new File(path);
		String name = target.getName();
		NameInputDialog dialog = NameInputDialog.newInstance(1, name);
		dialog.a(aC(), null);
	}

	@Override
	public void onNewFileRequested(ModeExplorerFragment fragment) {
		NewFolderDialog tmpDialog = new NewFolderDialog();
		tmpDialog.a(aC(), null);
	}

	@Override
	public void onDeleteRequested(ExplorerFragment fragment, String path) {
		File target = new File(path);
		// The dialog gets the full path, which onDeleteConfirmed reads back, and whether the
		// target is a directory.
		DeleteDialog dialog = DeleteDialog.newInstance(target.isDirectory(), path);
		dialog.a(aC(), null);
	}

	@Override
	public void onModeRequested(ModeExplorerFragment fragment) {
		ModeDialog dialog = ModeDialog.newInstance();
		dialog.a(aC(), null);
	}

	@Override
	public void onBackPressed() {
		// At the root "/", back leaves the explorer. Anywhere else it moves up one level.
		if (explorerFragment.getPath().equals("/"))
			explorerFragment.leaveExplorer();
		else
			explorerFragment.goUp();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(CoreLayouts.simple_fragment_activity);
		mode = getIntent().getIntExtra("mode", 0);
		boolean noBackButton = getIntent().getBooleanExtra("noBack", false);
		
		// After recreation the fragment restored into the container is reused instead of adding a
		// second one.
		if (savedInstanceState != null) {
			explorerFragment = (ExplorerFragment) aC().v(CoreIds.fragment_container);
		} else {
			if (mode == 1) {
				explorerFragment = new ModeExplorerFragment();
			} else if (mode == 3) {
				explorerFragment = new SelectionFragment();
			} else if (mode == 4) {
				explorerFragment = new ManageFragment();
			} else if (mode == 2) {
				explorerFragment = new ListFragment();
			} else {
				explorerFragment = new ExplorerFragment();
			}
			
			// The intent extras become the fragment's arguments.
			explorerFragment.setArguments(getIntent().getExtras());
			
			aC().aD().a(CoreIds.fragment_container, explorerFragment)
					.commit();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item is reported as not handled and is not passed on to the superclass.
		case android.R.id.home:
			return false;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
