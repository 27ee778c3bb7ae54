/*
 * Shows a selectable device list and acts as the view side of a DeviceListPresenter. The presenter
 * calls the view methods here to fill the list and enable buttons. It also switches between the
 * list, progress and message panels and finally hands back the chosen devices. onCreateScope takes
 * the stores and builds the presenter, and onInitData reads the fragment arguments and starts the
 * presenter in one of three modes. onCreateView inflates the layout, wires clicks to presenter
 * methods and creates the adapter. Selected device ids survive recreation through the saved
 * bundle, and the presenter listens between onViewCreated and onDestroyView.
 */
package app.picker;

import app.download.list.SelectionListAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Collection;
import java.util.Set;

import app.broadcast.LocalBroadcasts;
import app.chat.store.ChatRepository;
import app.devices2.DeviceInfo;
import app.filebrowser.FileListDialog;
import imagecache.BitmapSource;
import app.profile2.ProfileStore;
import app.common.ColorRes;
import app.common.LayoutRes;
import app.common.StringIds;
import app.common.ViewIds;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;
import network.NetworkStore;
import talkie.core._activities.wificenter.NetworkCenterActivity;

public class FileListFragment extends ScopedFragment implements DeviceListPresenter.DeviceListView {
    private ProfileStore dataSource;
    private ChatRepository chats;
    private NetworkStore networks;
    private SelectionListAdapter adapter;
    private BitmapSource thumbnailLoader;
    private ActivityBundle listConfig;
    private DeviceListPresenter presenter;
    private View progressView;
    private Button confirmButton;
    private RecyclerView recyclerView;
    private View contentView;
    private ImageButton sortButton;
    private TextView nameView;
    private TextView titleView;
    private TextView actionText;
    private View messageView;
    private View errorView;
    private View hintView;
    /**
     * The first pair holds the visibility wanted for the two menu items; the last pair records
     * what the menu was last built with, so setSendEnabled can skip rebuilding when nothing
     * changed.
     */
    private boolean selectAllVisible = false;
    private boolean deleteVisible = false;
    private boolean lastSelectAllVisible = false;
    private boolean lastDeleteVisible = false;

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        Set<DeviceInfo> selectedItems = adapter.getSelectedItems();
        // Only the ids are saved; onCreateView passes this array back to the adapter when the
        // fragment is recreated.
        long[] ids = new long[selectedItems.size()];
        int index = 0;

        for (DeviceInfo device : selectedItems) {
            ids[index++] = device.getId();
        }

        // The key must match the one read in onCreateView, or the selection is lost on recreation.
        bundle.putLongArray("checkedItems", ids);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void showDevices(Collection collection) {
        adapter.setItems(collection);
    }

    @Override
    protected String getScreenTag() {
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // This is paired with stopListening in onDestroyView.
        presenter.startListening();
    }

    @Override
    protected void onCreateScope(ScreenState screenState, ActivityBundle bundle) {
        // onCreateView reads listConfig, thumbnailLoader, dataSource, chats and networks, which
        // only this method sets, so this scope setup has to run before the view is created.
        dataSource = screenState.theme.profileStore;
        chats = screenState.sessionInfo.chatRepository;
        networks = screenState.sessionInfo.networkStore;
        thumbnailLoader = screenState.logger;
        presenter = createPresenter(screenState);
        listConfig = bundle;
    }

    @Override
    protected void onInitData(ActivityBundle bundle, Bundle savedState) {
        Bundle arguments = getArguments();
        // With no arguments the presenter is never initialised, though the options menu is still
        // enabled below.
        if (arguments != null) {
            int type = arguments.getInt("type");
            String action = arguments.getString("action");
            Bundle extraData = arguments.getBundle("extraData");
            // Type 3 means a file list with parallel name and size arrays for directories and
            // files, type 4 means a single message text, and any other value goes to discovery
            // with the type passed on.
            if (type == 3) {
                long totalSize = arguments.getLong("totalSize");
                String[] dirNames = arguments.getStringArray("dirNames");
                long[] dirSizes = arguments.getLongArray("dirSizes");
                String[] fileNames = arguments.getStringArray("fileNames");
                long[] fileSizes = arguments.getLongArray("fileSizes");
                presenter.initForFiles(getContext(), action, extraData, totalSize, dirNames, dirSizes, fileNames, fileSizes);
            } else if (type == 4) {
                String messageText = arguments.getString("messageText");
                presenter.initForAction(getContext(), action, extraData, messageText);
            } else {
                String bottomTitleText = arguments.getString("bottomTitleText");
                String confirmButtonText = arguments.getString("confirmButtonText");
                presenter.initForDiscovery(getContext(), type, action, bottomTitleText, confirmButtonText, extraData);
            }
        }
        // This makes the host call onCreateOptionsMenu, which shows the menu items according to
        // the stored flags.
        setHasOptionsMenu(true);
    }

    protected DeviceListPresenter createPresenter(ScreenState screenState) {
        // This fragment is passed as the view, so the presenter's calls come back to the
        // DeviceListView methods in this class.
        return new DeviceListPresenter(this, screenState.theme.repository, screenState.theme.profileStore);
    }

    @Override
    public void setScanning(boolean scanning) {
        adapter.setSelectionMode(scanning);
    }

    @Override
    public void clearErrors() {
        SelectionListAdapter selectionListAdapter = adapter;
        // adapter is null until onCreateView runs, so an earlier call does nothing; otherwise it
        // toggles select-all on the adapter.
        if (selectionListAdapter == null) {
            return;
        }
        selectionListAdapter.toggleSelectAll();
    }

    @Override
    public void setButtonsEnabled(boolean enabled) {
        actionText.setEnabled(enabled);
    }

    @Override
    public void setPrimaryEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
    }

    @Override
    public void showNoDevices() {
        // showNoDevices and showDeviceList swap the same two views, so after either call exactly
        // one of the list and the error panel is visible.
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void openDevice(DeviceInfo device, String action, Bundle bundle) {
        Intent intent = new Intent(action);
        intent.putExtra("extraData", bundle);
        intent.putExtra("userId", device.getId());

        // A non-null action sends the intent as a local broadcast, while a null action returns it
        // as the activity result with code -1 (RESULT_OK); in both cases the activity then
        // finishes.
        if (action != null) {
            LocalBroadcasts.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            getActivity().setResult(-1, intent);
        }

        getActivity().finish();
    }

    @Override
    public void sendSelection(String[] dirNames, long[] dirSizes, String[] fileNames, long[] fileSizes) {
        // Nothing is shown when getContext() returns null.
        if (getContext() == null) {
            return;
        }
        FragmentManager fragmentManager = getParentFragmentManager();
        DialogFragment dialog = FileListDialog.newInstance(dirNames, dirSizes, fileNames, fileSizes, StringIds.fileListTitle);
        // show can throw IllegalStateException, for example once the state has been saved; the
        // exception is recorded in Crashlytics and the dialog is simply not shown.
        try {
            dialog.show(fragmentManager, null);
        } catch (IllegalStateException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(LayoutRes.MENU, menu);
        menu.findItem(ViewIds.selectAllItem).setVisible(selectAllVisible);
        menu.findItem(ViewIds.deleteItem).setVisible(deleteVisible);
        // These values record what this build showed, so setSendEnabled can tell whether another
        // rebuild is needed.
        lastSelectAllVisible = selectAllVisible;
        lastDeleteVisible = deleteVisible;
    }

    @Override
    public void closeDialogs() {
        startActivity(new Intent(getActivity(), NetworkCenterActivity.class));
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout comes from listConfig, so every view id looked up below must exist in it; a
        // missing id gives null and the listener setup then throws.
        View view = layoutInflater.inflate(listConfig.getLayoutRes(), viewGroup, false);

        messageView = view.findViewById(ViewIds.messageLayout);
        titleView = view.findViewById(ViewIds.messageTitle);
        actionText = view.findViewById(ViewIds.messageAction);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.restoreSelection();
            }
        });
        progressView = view.findViewById(ViewIds.progressLayout);

        confirmButton = view.findViewById(ViewIds.confirmButton);
        Button sendButton = view.findViewById(ViewIds.sendButton);
        contentView = view.findViewById(ViewIds.contentLayout);
        sortButton = view.findViewById(ViewIds.sortButton);
        nameView = view.findViewById(ViewIds.nameText);
        errorView = view.findViewById(ViewIds.errorLayout);
        hintView = view.findViewById(ViewIds.hintLayout);

        // Each button only forwards to one presenter method: send to sendFiles, confirm to
        // onRefresh and sort to saveState.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.sendFiles();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.onRefresh();
            }
        });
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.saveState();
            }
        });

        // The three null arguments leave those adapter parameters empty for this screen; chats and
        // networks come from onCreateScope.
        adapter = listConfig.createAdapter(
                getActivity(),
                listConfig.getItemLayoutRes(),
                thumbnailLoader,
                dataSource,
                null, null, null, chats, networks);
        adapter.setStatusVisible(false);

        recyclerView = view.findViewById(ViewIds.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setFocusable(true);
        // selectionListener is a field initialiser, so it already exists when onCreateView runs.
        adapter.setListener(selectionListener);

        // bundle is null on first creation. After a recreate, the ids saved in onSaveInstanceState reselect the
        // items.
        if (bundle != null) {
            long[] checkedIds = bundle.getLongArray("checkedItems");
            adapter.restoreSelection(checkedIds);
        }
        return view;
    }

    @Override
    public Set getSelectedDevices() {
        return adapter.getSelectedItems();
    }

    @Override
    public void finishWithSuccess() {
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(StringIds.progressTitle);
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(ColorRes.PRIMARY);
        // Only the progress panel stays visible; the casts above need the host to be an
        // AppCompatActivity with a support action bar, or they throw.
        messageView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.stopListening();
    }

    @Override
    public void sendText(String title, String actionLabel) {
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        messageView.setVisibility(View.VISIBLE);

        // A null title hides the message panel again, so in that case all three panels end up
        // hidden.
        if (title != null) {
            titleView.setText(title);
            actionText.setText(actionLabel);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getSelectionCount() {
        return adapter.getSelectedCount();
    }

    @Override
    public String getShareText() {
        return nameView.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == ViewIds.selectAllItem) {
            // The select-all item calls presenter.onResume and the delete item calls onCancel; the
            // presenter decides what each does.
            presenter.onResume();
            return true;
        } else if (menuItem.getItemId() == ViewIds.deleteItem) {
            presenter.onCancel();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void finishWithAction(String name) {
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setTitle(StringIds.resultTitle);
        ((androidx.appcompat.app.AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(ColorRes.PRIMARY);

        // Only the content panel is shown; getShareText later reads this same name back from
        // nameView.
        messageView.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        nameView.setText(name);
    }

    @Override
    public void showDeviceList() {
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSendEnabled(boolean selectAllShown, boolean deleteShown) {
        // the options menu is rebuilt only when the shown items differ from the last build
        if (lastSelectAllVisible != selectAllShown || lastDeleteVisible != deleteShown) {
            // For example, if the last build showed (true, false), a call with (true, false)
            // changes nothing, while (false, false) stores the new flags and invalidates the menu;
            // onCreateOptionsMenu then updates the last pair.
            selectAllVisible = selectAllShown;
            deleteVisible = deleteShown;
            FragmentActivity activity = getActivity();
            // getActivity is null when the fragment is detached; the flags are still stored and
            // take effect at the next onCreateOptionsMenu.
            if (activity != null) {
                activity.invalidateOptionsMenu();
            }
        }
    }

    @Override
    public void setCheckedState(boolean enabled) {
        sortButton.setEnabled(enabled);
        if (enabled) {
            // The two packed color ints tint the sort button, one for the enabled state and one
            // for the disabled state.
            sortButton.setColorFilter(-13421773);
        } else {
            sortButton.setColorFilter(-4473925);
        }
    }

    /**
     * Only taps and checkbox changes reach the presenter; the other callbacks do nothing.
     */
    private SelectionListAdapter.ItemActionListener selectionListener = new SelectionListAdapter.ItemActionListener() {
        @Override
        public void onItemTapped(DeviceInfo device) {
            presenter.onDeviceSelected(device);
        }

        @Override
        public void onItemClicked(View view, DeviceInfo device) {
        }

        @Override
        public void onOpenClicked(DeviceInfo device) {
        }

        @Override
        public void onSelectionChanged(DeviceInfo device, boolean checked) {
            presenter.onDeviceChanged(device, checked);
        }

        @Override
        public void onRemoveClicked(DeviceInfo device) {
        }

        @Override
        public void onCancelClicked(DeviceInfo device) {
        }

        @Override
        public void onItemLongClicked(DeviceInfo device) {
        }
    };

    @Override
    public void applySelection(Set set, String action, Bundle bundle) {
        // This works like openDevice for many devices: the ids go under userIds as a long array in
        // the set's iteration order. A non-null action is broadcast and a null one sets the
        // result, and the activity finishes in both cases.
        long[] ids = new long[set.size()];

        int index = 0;
        for (Object obj : set) {
            // Every element must be a DeviceInfo, or the cast throws ClassCastException.
            ids[index++] = ((DeviceInfo)obj).getId();
        }

        Intent intent = new Intent(action);
        intent.putExtra("extraData", bundle);
        intent.putExtra("userIds", ids);

        if (action != null) {
            LocalBroadcasts.getInstance(getActivity()).sendBroadcast(intent);
        } else {
            getActivity().setResult(-1, intent);
        }

        getActivity().finish();
    }
}
