/*
 * Shows the devices from the repository in a ListView and serves as the adapter's data source,
 * with getCount and getItem reading a snapshot array taken when the view is created. Handler `a`
 * toggles network scanning from one menu item. onCreateContextMenu builds entries from
 * selectedDevice's state, and `b` dispatches the chosen item id. Ids 0 to 4 are fixed actions, and
 * ids from 100 and from 200 index into fileSendings and fileReceivings, so those arrays must not
 * change between building the menu and choosing an item. networkReceiver is registered for
 * NetworkEvents.NETWORK_CHANGED in onCreateView and unregistered in `m`.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evmedor.talkie.core.ViewIds;
import com.evmedor.talkie.core.StringIds;
import com.evmedor.talkie.core.transfer.session.FileReceiving;
import com.evmedor.talkie.core.transfer.session.FileSending;
import com.evmedor.talkie.core.core.AppHolder;
import com.evmedor.talkie.core.core.MessageDataSource;
import com.evmedor.talkie.core.core.events.NetworkEvents;
import com.evmedor.talkie.core.core.device.Device;
import com.evmedor.talkie.core.core.device.DeviceState;
import com.evmedor.talkie.core.core.services.ServiceLauncher;
import com.evmedor.talkie.core.ui.adapters.DeviceListAdapter;

@SuppressWarnings("deprecation")
public class DevicesFragment extends Fragment implements MessageDataSource {

    public static void prepare() {}

    /**
     * Device the context menu acts on. While it is null no entries are built, and `b` dereferences
     * it for ids 0 to 4.
     */
    Device selectedDevice = null;
    /**
     * Each element's index plus 100 is the id of its abort entry in the context menu.
     */
    FileSending[] fileSendings = null;
    /**
     * Each element's index plus 200 is the id of its abort entry in the context menu.
     */
    FileReceiving[] fileReceivings = null;

    /**
     * Snapshot of the repository taken in onCreateView. getCount and getItem read only this array,
     * so later repository changes appear only once it is reassigned.
     */
    Device[] devices = null;

    DeviceListAdapter deviceAdapter;
    /**
     * The receiver is given this fragment so it can call back into it.
     */
    private BroadcastReceiver networkReceiver = new TabHandle(this);

    private AdapterView.OnItemLongClickListener itemLongClickListener = new ItemLongClickHandler(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickHandler(this);

    private void startScan(){
        // Starts only when AppHolder's shared scanning flag is clear and a scanner exists. The
        // flag is not updated here.
        if (!AppHolder.AppServices.scanning){
            if (AppHolder.AppServices.networkScanner != null){
                AppHolder.AppServices.networkScanner.start(c());
            }
        }
    }

    private void stopScan(){
        if (AppHolder.AppServices.scanning){
            if (AppHolder.AppServices.networkScanner != null){
                AppHolder.AppServices.networkScanner.stop();
            }
        }
    }


    @Override
    public int getCount() {
        // Returns 0 until devices has been loaded.
        return devices == null ? 0 : devices.length;
    }

    @Override
    public Object getItem(int position) {
        // No bounds check is done here, so position must be below getCount().
        return devices == null ? null : devices[position];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With attachToRoot false, container only supplies layout parameters and the returned view
        // is attached by the framework.
        View view = inflater.inflate(AppHolder.UiConfig.getDevicesLayout(), container, false);

        // Loaded before the adapter is built, so the adapter's first pass sees the current
        // devices.
        devices = AppHolder.AppServices.deviceRepository.getDevices();
        // Passes this fragment, which implements MessageDataSource, so the adapter's count and
        // items come from getCount and getItem.
        deviceAdapter = new DeviceListAdapter(c(), AppHolder.UiConfig.getDeviceItemLayout(), DevicesFragment.this, false);


        ListView listView = (ListView) view.findViewById(ViewIds.ip_list);
        listView.setAdapter(deviceAdapter);
        listView.setFocusable(true);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);

        a(listView);

        // Registered each time the view is created. `m` unregisters it.
        c().registerReceiver(networkReceiver, new IntentFilter(NetworkEvents.NETWORK_CHANGED));

        return view;
    }

    @Override
    public boolean a(MenuItem item) {
        // The scan item toggles scanning and returns true to consume the click. Any other id falls
        // through to the superclass.
        if (item.getItemId() == ViewIds.device_activity_menu_scan_network_item) {
            if (!AppHolder.AppServices.scanning) {
                startScan();
            } else {
                stopScan();
            }
            return true;
        }
        item.getItemId();
        return super.a(item);
    }

    @Override
    public boolean b(MenuItem item) {
        int i = item.getItemId();
        // Ids 0 to 4 are the fixed entries added in onCreateContextMenu.
        switch (i) {
            case 0:
                // Call only from the idle state None. In any other state the item is still
                // consumed, with no action.
                if (selectedDevice.getState() == DeviceState.None) {
                    AppHolder.AppServices.callManager.startCall(selectedDevice, c());
                }
                return true;
            case 1:
                // Id 1 covers cancel, decline and end call alike: the call is ended and the device
                // is dropped from the repository.
                if (selectedDevice.getState() != DeviceState.None) {
                    AppHolder.AppServices.callManager.endCall(selectedDevice, c());
                    AppHolder.AppServices.deviceRepository.removeDevice(selectedDevice);
                }
                return true;
            case 2:
                ServiceLauncher.startPrivateChat(c(), selectedDevice.getId());
                return true;
            case 3:
                if (selectedDevice.canReceiveFiles())
                    ServiceLauncher.startFileSending(c(), selectedDevice);
                return true;
            case 4:
                AppHolder.AppServices.fileManager.cancelFileTransfer(selectedDevice, true);
                return true;
        }

        // Returns false so an unknown id is left unconsumed when no sendings are listed.
        if (fileSendings == null) return false;

        // Ids from 100 abort file sendings, ids from 200 abort file receivings
        if ((item.getItemId() >= 100) &&
                (item.getItemId() < fileSendings.length + 100)) {
            // For example, with three sendings id 101 falls in [100, 103) and cancels
            // fileSendings[1].
            fileSendings[item.getItemId() - 100].cancel();
            return true;
        }
        if ((item.getItemId() >= 200) &&
                (item.getItemId() < fileReceivings.length + 200)) {
            fileReceivings[item.getItemId() - 200].cancel();
            return true;
        }
        return false;
    }

    @Override
    public void j() {
        super.j();
        // Redraws the list from the current devices array.
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void m() {
        super.m();

        try{
            // unregisterReceiver throws if the receiver is not registered. The exception is
            // swallowed so a repeated call has no effect.
            c().unregisterReceiver(networkReceiver);
        } catch (Exception e){}
    }

    @Override
    public void n() {
        super.n();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // With no selected device the menu stays empty.
        if (selectedDevice != null) {
            menu.setHeaderTitle(selectedDevice.getUser().getName());
            // The first entry depends on state: None gives Call (id 0). OutRequest, InRequest and
            // every other state give cancel, decline or end call, all under id 1.
            if (selectedDevice.getState() == DeviceState.None) {
                menu.add(0, 0, 0, a_(StringIds.deviceContextMenu_Call));
            } else if (selectedDevice.getState() == DeviceState.OutRequest) {
                menu.add(0, 1, 0, a_(StringIds.deviceContextMenu_CancelCall));
            } else if (selectedDevice.getState() == DeviceState.InRequest) {
                menu.add(0, 1, 0, a_(StringIds.deviceContextMenu_DeclineCall));
            } else {
                menu.add(0, 1, 0, a_(StringIds.deviceContextMenu_EndCall));
            }

            menu.add(0, 2, 0, a_(StringIds.deviceContextMenu_GoToPrivateChat));

            // For OutRequest, the abort entry (id 4) replaces Send file, with %FILE_NAME% filled
            // in from fileSessions. Otherwise Send file (id 3) appears only if the device can
            // receive files.
            if (selectedDevice.getState() == DeviceState.OutRequest) {
                menu.add(0, 4, 0, a_(StringIds.deviceContextMenu_AbortFileSending).
                        toString().replace("%FILE_NAME%",
                                AppHolder.AppServices.fileSessions.getFileName(selectedDevice)));
            } else if (selectedDevice.canReceiveFiles()) {
                menu.add(0, 3, 0, a_(StringIds.deviceContextMenu_SendFile));
            }

            int i;
            // One abort entry per transfer. For example, the second sending gets id 101 and the
            // first receiving gets id 200.
            for (i = 0; i < fileSendings.length; i++) {
                menu.add(0, i + 100, 0, a_(StringIds.deviceContextMenu_AbortFileSending).
                        toString().replace("%FILE_NAME%", fileSendings[i].getFileName()));
            }
            for (i = 0; i < fileReceivings.length; i++) {
                menu.add(0, i + 200, 0, a_(StringIds.deviceContextMenu_AbortFileReceiving).
                        toString().replace("%FILE_NAME%", fileReceivings[i].getFileName()));
            }
        }
    }
}
