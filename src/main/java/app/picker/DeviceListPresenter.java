/*
 * Connects a device list screen to the peer store. One of the three init methods sets the mode,
 * context and extras. startListening then registers for peer and profile change broadcasts and
 * fills the list, and each broadcast reloads and re-sorts the peers. The view does the drawing,
 * navigation and finishing, while the presenter keeps the selection-driven button state and tracks
 * which of two list layouts is showing. An init method must run before startListening,
 * updateButtons or saveState, since they unbox mode or use context and extras.
 */
package app.picker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import app.broadcast.LocalBroadcasts;
import app.devices2.DeviceInfo;
import app.peer.PeerStore;
import app.profile2.ProfileStore;
import app.sorting.ResultSorter;

public class DeviceListPresenter {

    public interface DeviceListView {
        void setScanning(boolean x);
        void setSendEnabled(boolean x, boolean orientationChange);
        void setButtonsEnabled(boolean x);
        void setPrimaryEnabled(boolean x);
        int getSelectionCount();
        void setCheckedState(boolean x);
        void showNoDevices();
        void showDeviceList();
        void clearErrors();
        void showDevices(Collection x);
        Set getSelectedDevices();
        void applySelection(Set selected, String key, Bundle extras);

        void openDevice(DeviceInfo device, String key, Bundle extras);
        void finishWithAction(String sendTo);
        void finishWithSuccess();

        void sendText(String subject, String text);
        String getShareText();
        void sendSelection(String[] folderNames, long[] folderSizes,
                           String[] fileNames, long[] fileSizes);

        void closeDialogs();
    }

    /**
     * Lets refreshList switch layouts only when the layout actually changes; it is null before the
     * first refresh.
     */
    private enum ListState {
        NoDevices,
        DeviceList
    }

    private final DeviceListView view;
    private final PeerStore repository;
    private final ProfileStore filter;

    /**
     * True only when initForDiscovery gets mode 1; it gates onDeviceSelected and turns off
     * scanning and sending.
     */
    private boolean pairingMode = false;

    private Context context;
    private Integer mode;
    private String sourceKey;
    private Bundle extras;
    private String title;
    private String message;
    private String pendingAction;
    private long sizeLimit;
    private String[] folderNames;
    private long[] folderSizes;
    private String[] fileNames;
    private long[] fileSizes;
    private ListState state;

    public DeviceListPresenter(DeviceListView view, PeerStore repository, ProfileStore filter) {
        this.view = view;
        this.repository = repository;
        this.filter = filter;
    }

    /**
     * Mode 3 enables the primary button and then, like every mode except 4, the other buttons as
     * well; mode 4 sets the checked state instead. With mode 3 and two rows selected, both
     * setPrimaryEnabled and setButtonsEnabled get true.
     */
    private void updateButtons() {
        if (mode == 3) {
            view.setPrimaryEnabled(view.getSelectionCount() > 0);
        }

        if (mode == 4) {
            view.setCheckedState(view.getSelectionCount() > 0);
        } else {
            view.setButtonsEnabled(view.getSelectionCount() > 0);
        }
    }

    private void refreshList() {
        List devices = loadDevices();

        // Because state starts null, the first empty load still shows the empty layout; later
        // empty loads return without touching the view.
        if (devices.isEmpty()) {
            if (state == ListState.NoDevices) {
                return;
            }

            state = ListState.NoDevices;
            view.showNoDevices();
            view.setSendEnabled(false, true);
        } else {
            // The device-list layout is switched in once, but the rows are pushed on every refresh
            // so that changes from broadcasts appear.
            if (state != ListState.DeviceList) {
                state = ListState.DeviceList;
                view.showDeviceList();
            }

            view.showDevices(devices);
            view.setSendEnabled(!pairingMode, true);
        }
    }

    /**
     * Sorts the store's list in place, passing the profile store and two null arguments; a
     * subclass can override this to supply other devices.
     */
    protected List loadDevices() {
        List devices = repository.getAllPeers();
        ResultSorter.sort(devices, null, null, filter);
        return devices;
    }

    public void restoreSelection() {
        Set selected = view.getSelectedDevices();
        // An empty selection leaves the view untouched.
        if (selected.size() == 0) {
            return;
        }

        view.applySelection(selected, sourceKey, extras);
    }

    public void initForDiscovery(Context context, Integer mode, String sourceKey, String title, String message, Bundle extras) {
        this.context = context;
        this.mode = mode;
        this.sourceKey = sourceKey;
        this.extras = extras;
        this.title = title;
        this.message = message;

        pairingMode = mode.intValue() == 1;
    }

    public void initForFiles(Context context, String sourceKey, Bundle extras, long sizeLimit, String[] folderNames, long[] folderSizes, String[] fileNames, long[] fileSizes) {
        this.context = context;
        this.mode = 3;
        this.sourceKey = sourceKey;
        this.extras = extras;
        this.sizeLimit = sizeLimit;
        this.folderNames = folderNames;
        this.folderSizes = folderSizes;
        this.fileNames = fileNames;
        this.fileSizes = fileSizes;

        pairingMode = false;
    }

    public void initForAction(Context context, String sourceKey, Bundle extras, String sendTo) {
        this.context = context;
        this.mode = 4;
        this.sourceKey = sourceKey;
        this.extras = extras;
        this.pendingAction = sendTo;

        pairingMode = false;
    }

    public void stopListening() {
        // Must be paired with an earlier startListening on the same context.
        LocalBroadcasts.getInstance(context).unregisterReceiver(deviceReceiver);
    }

    public void onDeviceChanged(DeviceInfo peer, boolean online) {
        updateButtons();
    }

    public void onDeviceSelected(DeviceInfo peer) {
        // Outside pairing mode a tap only changes the selection, which onDeviceChanged then
        // reflects in the buttons.
        if (!pairingMode) {
            return;
        }

        view.openDevice(peer, sourceKey, extras);
    }

    public void onCancel() {
        view.closeDialogs();
    }

    public void onResume() {
        view.clearErrors();
        updateButtons();
    }

    public void onRefresh() {
        restoreSelection();
    }

    public void saveState() {
        // Extras must be non-null here; the share text is stored under "text" before the selection
        // is handed back.
        extras.putString("text", view.getShareText());
        restoreSelection();
    }

    public void startListening() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PeerStore.USER_ONLINE_CHANGED);
        filter.addAction(ProfileStore.PROPERTIES_UPDATED);
        LocalBroadcasts.getInstance(context).registerReceiver(deviceReceiver, filter);

        // The mode picks the view call: mode 3 comes from initForFiles, mode 4 from initForAction,
        // and any other mode, from initForDiscovery, sends the title and message. This runs before
        // the first refresh and button update.
        view.setScanning(!pairingMode);
        if (mode.intValue() == 3) {
            view.finishWithSuccess();
        } else if (mode.intValue() == 4) {
            view.finishWithAction(pendingAction);
        } else {
            view.sendText(title, message);
        }

        // Refreshes at once rather than waiting for the first broadcast.
        refreshList();

        updateButtons();
    }

    public void sendFiles() {
        view.sendSelection(folderNames, folderSizes, fileNames, fileSizes);
    }

    /**
     * Both registered actions lead to the same full reload.
     */
    private BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshList();
        }
    };
}
