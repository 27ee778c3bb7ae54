/*
 * Shows a file list and a horizontal path bar, and implements the ExplorerView that
 * FileExplorerController drives. onCreateScope builds the controller through createController, so
 * subclasses can swap it. onCreateView builds both RecyclerViews, and onViewCreated then has the
 * controller list the saved or the starting directory, which calls back into showPath and
 * showPathBar. Taps and menu picks go to the controller, while any request that needs a dialog
 * goes up to the host activity, which must implement Listener. The controller's two selected-item
 * callbacks end in the Listener's rename and move requests.
 */
package talkie.core.features.file_explorer;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.MenuIds;
import app.common.StringIds;
import app.common.ViewIds;

import app.config.FeedbackSink;

import app.picker2.FileAdapter;

import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

import app.files.FileItem;

/**
 * A simple file manager fragment for browsing the local storage on the phone.
 * <p>
 * The controller of this fragment is {@link FileExplorerController}. This controller can be
 * overridden by subclasses through the {@link #createController(ScreenState)} method.
 */
public class FileExplorerFragment extends ScopedFragment implements FileExplorerController.ExplorerView
{
    /**
     * Implemented by the host activity and cast in onAttach. Each call asks the host to show a
     * dialog, whose result comes back through public methods such as createFolder, renameFile or
     * openPath.
     */
    public interface Listener
    {
        void onMoveRequested(FileExplorerFragment explorerFragment, String path);

        void onCreateFolderRequested(FileExplorerFragment explorerFragment);

        void onRenameRequested(FileExplorerFragment explorerFragment, String path);
    }

    /**
     * Feedback channel taken from the scope's router in onCreateScope. The show methods below post
     * string resources through it.
     */
    private FeedbackSink messenger;
    /**
     * Created in onCreateScope and used by nearly every callback, so it must exist before
     * onInitData and onViewCreated run.
     */
    private FileExplorerController controller;
    /**
     * Kept from onCreateScope so onCreateView can pick the layout. onCreateView therefore depends
     * on onCreateScope having run first.
     */
    private ActivityBundle screenContext;

    /*
     * View hierarchy
     */
    private View rootView;
    private RecyclerView fileRecycler;
    private LinearLayoutManager listLayoutManager;
    private RecyclerView pathRecycler;
    private LinearLayoutManager pathLayoutManager;

    // main toolbar
    protected LinearLayout toolbarContainer;
    protected TextView titleView;
    protected TextView subtitleView;
    protected ImageButton actionButton;

    /**
     * Backs the file list. Its selected positions are what saveState stores and what
     * restoreChecked reapplies.
     */
    private FileAdapter selectionAdapter;
    /**
     * Backs the path bar, which shows the chain of folders from the root down to the current one.
     */
    private FileListAdapter pathAdapter;
    {
        fileRecycler = null;
        pathRecycler = null;
        selectionAdapter = null;
    }
    private Listener listener;

    private void setupFileList(LayoutInflater inflater, FileAdapter.ChoiceMode choiceMode)
    {
        fileRecycler = (RecyclerView) rootView.findViewById(ViewIds.fileList);
        // Registered so that openMenu can open the context menu against this list after a tap.
        registerForContextMenu(fileRecycler);

        listLayoutManager = new LinearLayoutManager(getActivity());
        fileRecycler.setLayoutManager(listLayoutManager);

        selectionAdapter = new FileAdapter(choiceMode, inflater, getActivity());
        selectionAdapter.setSelectionListener(new FileAdapter.SelectionListener()
        {
            @Override
            public void onItemClick(FileItem item)
            {
                // A tap stores the item's path in the controller and opens the context menu, which
                // offers rename or move.
                controller.onItemSelected(item);
            }

            @Override
            public void onItemLongClick(FileItem item)
            {
                // A long press enters the item only if it is a readable directory; files are
                // ignored.
                controller.onItemLongPress(item);
            }

            @Override
            public void onSelectionChanged()
            {
                // Forwarded to controller.onStart, which a controller subclass returned by
                // createController can override.
                controller.onStart();
            }
        });
        fileRecycler.setAdapter(selectionAdapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Stores the current directory path and the checked positions. onViewCreated later hands
        // the same bundle back to controller.restoreState.
        controller.saveState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setItemChecked(FileItem item)
    {
        selectionAdapter.toggleSelection(item);
    }

    @Override
    protected String getScreenTag()
    {
        return "File Explorer";
    }

    @Override
    public void restoreChecked(ArrayList checkedItems)
    {
        selectionAdapter.restoreSelection(checkedItems);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // On restore this lists the saved directory and reapplies the checks. Otherwise it lists
        // the start directory from the arguments, or external storage if there is none. Listing
        // calls showPath and showPathBar, so the adapters from onCreateView must already exist.
        controller.restoreState(savedInstanceState, landscape);
    }

    /**
     * Creates the controller that is attached to the screen scope.
     *
     * @param scopeArgs screen scope arguments
     * @param screenContext screen context with layout ID
     */
    @Override
    protected void onCreateScope(ScreenState scopeArgs, ActivityBundle screenContext)
    {
        // get message channel for displaying feedback messages
        messenger = scopeArgs.router.resourceProvider;

        // get the controller for this screen, potentially sub class
        controller = createController(scopeArgs);

        this.screenContext = screenContext;
    }

    @Override
    public void onFileOpened(String chosenFile)
    {
        // Called by controller.deleteSelected with the tapped item's path. It is passed on as a
        // rename request, and the host opens a name dialog for it.
        listener.onRenameRequested(this, chosenFile);
    }

    @Override
    protected void onInitData(ActivityBundle screenContext, Bundle savedStateBundle)
    {
        // Needed for onCreateOptionsMenu to be called at all.
        setHasOptionsMenu(true);

        String action = null;
        String startDir = null;
        Bundle extras = null;
        // Without arguments all three values stay null. A null start directory makes the
        // controller start at external storage.
        Bundle arguments = getArguments();
        if (arguments != null)
        {
            extras = arguments.getBundle("extraData");
            action = arguments.getString("action");
            startDir = arguments.getString("startDir");
        }
        controller.setArguments(extras, action, startDir);
    }

    @Override
    public void showRenameError()
    {
        messenger.showResource(StringIds.fileExistsError, false);
    }

    @Override
    public void openMenu()
    {
        // Opens the menu built in onCreateContextMenu on the file list that was registered in
        // setupFileList.
        getActivity().openContextMenu(fileRecycler);
    }

    /**
     * Returns a new instance of the controller of the screen given the state args.
     * Subclasses may override this method to create a subclass of the controller.
     *
     * @param scopeArgs scope arguments that will be given to the controller
     * @return controller
     */
    protected FileExplorerController createController(ScreenState scopeArgs)
    {
        // The controller receives this fragment as its view, so every listing and every message
        // comes back here.
        return new FileExplorerController(this);
    }

    /**
     * Subclasses override this method to set the default selection mode for the adapter
     * depending on what it is used for.
     *
     * @return a value from {@link app.picker2.FileAdapter.ChoiceMode} enum
     */
    protected FileAdapter.ChoiceMode defaultSelectionMode()
    {
        // The base explorer uses no selection. Subclasses return another ChoiceMode, which
        // setupFileList hands to the adapter.
        return FileAdapter.ChoiceMode.NoChoise;
    }

    /**
     * Returns the controller that controls this fragment. Note that the type of this
     * controller can be a subclass if it has been overriden in createController method.
     *
     * @return file explorer controller
     */
    protected FileExplorerController getController()
    {
        return controller;
    }

    @Override
    public void onFileDelete(String source)
    {
        // Called by controller.copySelected with the tapped path. It is passed on as a move
        // request, and the host opens a path dialog for it.
        listener.onMoveRequested(this, source);
    }

    public void goUp()
    {
        controller.goUp();
    }

    @Override
    public List getCheckedItems()
    {
        // These are adapter positions; saveState copies them into an Integer list.
        return selectionAdapter.getSelectedPositions();
    }

    public void createFolder(String newFolderName)
    {
        controller.createFolder(newFolderName);
    }

    public void openPath(String path)
    {
        controller.openPath(path);
    }

    public void renameFile(String oldName, String newName)
    {
        controller.renameFile(oldName, newName);
    }

    @Override
    public void finishScreen()
    {
        // getActivity returns null once the fragment is detached, and finishing is skipped in that
        // case.
        Activity activity = getActivity();
        if (activity != null)
        {
            activity.finish();
        }
    }

    @Override
    public void showPath(List items)
    {
        selectionAdapter.setItems(items);

        // A newly listed directory always starts at its first entry rather than keeping the old
        // scroll offset.
        listLayoutManager.scrollToPosition(0);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        try
        {
            // A host that does not implement Listener fails here, with a message naming the
            // interface, rather than later at its first request.
            listener = (Listener) activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement " + Listener.class.getName());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // Ids 0 and 1 match the items added in onCreateContextMenu. Id 0, the rename entry, goes
        // through deleteSelected to onFileOpened and a rename request. Id 1, the move entry, goes
        // through copySelected to onFileDelete and a move request. Both do nothing until an item
        // has been tapped.
        switch (item.getItemId())
        {
            case 0:

                controller.deleteSelected();
                break;
            case 1:

                controller.copySelected();
                break;
        }

        return false;
    }

    @Override
    public void showPathBar(Collection items)
    {
        pathAdapter.setItems(items);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The offset is 72 scaled by the horizontal dpi over 160, for example 144 pixels at 320
        // dpi.
        float imageWidth = (displaymetrics.xdpi / 160) * 72;
        // The path adapter puts a separator between folders, so n folders take 2n-1 positions and
        // the current folder sits at 2n-2; with 3 folders that is position 4. The current folder
        // is placed the computed number of pixels from the bar's start.
        pathLayoutManager.scrollToPositionWithOffset((items.size() * 2) - 2, (int) imageWidth);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(MenuIds.fileExplorer, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The layout id comes from the screen context, so the same fragment code can inflate
        // different layouts.
        rootView = inflater.inflate(screenContext.getFileExplorerLayout(), container, false);

        // The toolbar becomes the activity's action bar, with an empty title and an up button. Up
        // arrives as android.R.id.home in onOptionsItemSelected, and the casts below require an
        // AppCompatActivity host.
        Toolbar toolbarView = (Toolbar) rootView.findViewById(ViewIds.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbarView);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        toolbarContainer = (LinearLayout) rootView.findViewById(ViewIds.toolbarContainer);
        titleView = (TextView) rootView.findViewById(ViewIds.toolbarTitle);
        subtitleView = (TextView) rootView.findViewById(ViewIds.toolbarSubtitle);
        actionButton = (ImageButton) rootView.findViewById(ViewIds.toolbarAction);

        // The custom title area and its shadow start hidden, while the fields remain available to
        // subclasses.
        toolbarContainer.setVisibility(View.GONE);
        View toolbarShadow = rootView.findViewById(ViewIds.toolbarShadow);
        toolbarShadow.setVisibility(View.GONE);

        pathAdapter = new FileListAdapter(inflater, getActivity());
        pathRecycler = (RecyclerView) rootView.findViewById(ViewIds.pathBar);
        pathLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        pathRecycler.setLayoutManager(pathLayoutManager);
        pathRecycler.setAdapter(pathAdapter);
        pathAdapter.setOnItemClickListener(new FileListAdapter.OnItemClickListener()
        {
            @Override
            public void onItemClick(FileItem item)
            {
                // Tapping a path-bar entry lists that folder.
                controller.onItemClick(item);
            }
        });

        // get file explorer default selection mode
        FileAdapter.ChoiceMode defaultChoice = defaultSelectionMode();
        // Runs after the path bar is set up, so both RecyclerViews exist before onViewCreated
        // lists a directory.
        setupFileList(inflater, defaultChoice);

        return rootView;
    }

    @Override
    public Collection getSelectedItems()
    {
        return selectionAdapter.getSelectedItems();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Tells the controller the view is gone, after the framework's own teardown.
        controller.onStop();
    }

    @Override
    public void showFolderError()
    {
        messenger.showResource(StringIds.folderCreateError, false);
    }

    @Override
    public void showExistsError()
    {
        messenger.showResource(StringIds.folderExistsError, false);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Drops the host reference so the fragment does not keep hold of a detached activity.
        listener = null;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(0, 0, 0, getString(StringIds.renameOption));
        menu.add(0, 1, 0, getString(StringIds.moveOption));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // goHome finishes the screen through finishScreen rather than moving to a directory.
            controller.goHome();
            return true;
        }
        else if (item.getItemId() == ViewIds.storageRoot)
        {
            // Lists the external storage root directly.
            controller.goToStorageRoot();
            return true;
        }
        else if (item.getItemId() == ViewIds.newFolder)
        {
            // The host opens a name dialog of type 0, whose result comes back through
            // createFolder.
            listener.onCreateFolderRequested(this);
            return true;
        }
        // Any other item is left unconsumed for other handlers.
        return false;
    }

    @Override
    public void showCreated()
    {
        messenger.showResource(StringIds.folderCreated, false);
    }
}
