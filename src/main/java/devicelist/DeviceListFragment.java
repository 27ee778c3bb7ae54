/*
 * Fragment that hosts the chat list and renders what a DeviceListPresenter sends back through the
 * DeviceListView methods. It builds the RecyclerView and DeviceAdapter and passes click, menu and
 * refresh events to the presenter. Dependencies and the presenter come from the screen scope in
 * onCreateScope. The presenter gets its context in onInitData, starts loading in onViewCreated and
 * is released in onDestroyView. A user picked in the picker activity comes back through
 * onActivityResult and is opened as a chat screen.
 */
package devicelist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.Collection;

import app.chat.store.Chat;
import common.MenuIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.devices2.DeviceRegistry;
import imagecache.BitmapSource;
import analytics.AnalyticsTracker;
import network.NetworkStore;
import app.profile2.ProfileStore;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

public class DeviceListFragment extends ScopedFragment implements DeviceListPresenter.DeviceListView {

    /**
     * The BitmapSource from the scope, which onCreateView passes to the adapter as its avatar
     * loader.
     */
    private BitmapSource contactRepository;
    /**
     * The ProfileStore, passed to the adapter as its contact repository.
     */
    private ProfileStore listener;
    private DeviceRegistry deviceRepository;
    private NetworkStore dateFormatter;

    private ActivityBundle uiProvider;

    private RecyclerView recyclerView;

	private View emptyView;
	private SwipeRefreshLayout refreshLayout;

    private AnalyticsTracker navigator;

    private DeviceAdapter adapter;
    private DeviceListPresenter presenter;

    @Override
    public void openAddDevice() {

        // Launches the picker for a result; onActivityResult then opens a chat with the user id it
        // returns.
        Intent intent = navigator.createPickerIntent(1, getText(StringIds.addDialogTitle).toString(), null, null, null, null);
        startActivityForResult(intent, 1);
    }

    @Override
    public void openScreen(String screen) {

        startActivity(navigator.createScreenIntent(screen));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Started only once the views exist, because start loads data that ends in showDevices,
        // which uses adapter, emptyView and refreshLayout.
        presenter.start();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // In a two-pane layout only the list pane adds the menu; a single pane always adds it.
        if (uiProvider.isDualPane() && !uiProvider.isListPane())
            return;

        inflater.inflate(MenuIds.dialogList, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                          Bundle savedInstanceState) {

        final View rootView = inflater.inflate(uiProvider.getListLayoutId(), container, false);

		emptyView = rootView.findViewById(ViewIds.emptyView);

        // Argument order matters here: listener is the ProfileStore and contactRepository is the
        // BitmapSource, matching the adapter's contactRepository and avatarLoader parameters.
        adapter = new DeviceAdapter(
        		getContext(),

				inflater,
				deviceRepository,
                listener,
                contactRepository,

                dateFormatter
        );

        recyclerView = (RecyclerView) rootView.findViewById(ViewIds.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        recyclerView.setAdapter(adapter);

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(ViewIds.refreshLayout);
		// Swipe-to-refresh is disabled, so the layout only shows the spinner driven by
		// setRefreshing, and refreshing is started by the refresh button.
		refreshLayout.setEnabled(false);

        adapter.setOnDeviceClickListener(new DeviceAdapter.OnDeviceClickListener() {
            @Override
            public void onDeviceClick(Chat device) {

                presenter.onDeviceSelected(device);
            }
        });

		Button refreshButton = (Button) rootView.findViewById(ViewIds.refreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				presenter.onRefreshClicked();
			}
		});

        return rootView;
    }

	@Override
	public void setRefreshing(boolean refreshing) {

		if(!refreshing) {
			refreshLayout.setRefreshing(false);
		} else {
			refreshLayout.setRefreshing(true);
		}
	}

	@Override
	public void showDevices(Collection<Chat> devices) {

		// For an empty collection the adapter is not updated, so its previous rows remain but are
		// hidden along with the refresh layout.
		if(devices.size() > 0) {
			emptyView.setVisibility(View.GONE);
			refreshLayout.setVisibility(View.VISIBLE);

			adapter.setDevices(devices);

		} else {
			refreshLayout.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Unregisters the presenter's broadcast receiver and disposes pending loads so none of
        // them reach the destroyed views.
        presenter.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == ViewIds.actionAdd) {

            presenter.onAddClicked();

            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected String getScreenTag() {
        return "Dialog List";
    }

    @Override
    protected void onCreateScope(ScreenState components, ActivityBundle uiProvider) {

        // onCreateView reads these fields and the presenter, so this scope setup has to run before
        // it.
        this.uiProvider = uiProvider;

        listener = components.theme.profileStore;
        contactRepository = components.logger;
        deviceRepository = components.theme.deviceRegistry;
        dateFormatter = components.sessionInfo.networkStore;

        this.navigator = components.dataStore;

        presenter = new DeviceListPresenter(this, components.sessionInfo.chatRepository, dateFormatter);
    }

    @Override
    protected void onInitData(ActivityBundle uiProvider, Bundle savedState) {
        setHasOptionsMenu(true);

        // The context must be set before presenter.start, which uses it to register the broadcast
        // receiver.
        presenter.attachContext(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode != Activity.RESULT_OK)
            return;

        // A result without a userId extra opens the chat for id 0.
        long userId = data.getLongExtra("userId", 0);

        presenter.openDevice(userId);
    }

}
