/*
 * Hosts the device picker screen. It inflates a layout with its own toolbar, creates a
 * DeviceDiscovery during scope creation, and implements the discovery callbacks by swapping either
 * a NetworkManagerFragment or a FileListFragment into the content container. currentPage records
 * which child is shown, so repeated callbacks do not replace it again, and after recreation it is
 * rebuilt from the fragment found in the container. Discovery is configured in onInitData, started
 * in onViewCreated and stopped in onDestroyView, which relies on onCreateScope having assigned it
 * first.
 */
package devicepicker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.common.ColorRes;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.picker.FileListFragment;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

import app.tethering.NetworkManagerFragment;

public class DevicePickerFragment extends ScopedFragment implements DeviceDiscovery.DiscoveryCallbacks {

    @Override
    protected String getScreenTag() {
        return "Device picker";
    }

    /**
     * None means no child page has been placed by this instance, so the first callback always
     * performs a replace.
     */
    private enum PageState {
        None,
        DeviceList,
        NetworkConfig
    }

    private DeviceDiscovery discovery;
    private PageState currentPage = PageState.None;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting only once the view exists lets start modify the action bar that onCreateView
        // installed.
        discovery.start();
    }

    @Override
    protected void onCreateScope(ScreenState scope, ActivityBundle argumentBundle) {
        // The registry comes from the screen state's theme; onInitData and onViewCreated
        // dereference this field, so it must be set before they run.
        discovery = new DeviceDiscovery(this,scope.theme.networkRegistry);
    }

    @Override
    protected void onInitData(ActivityBundle argumentBundle, Bundle savedInstanceState) {
        String titleText = null;
        // Without arguments the type stays 0, so start takes the title branch with a null title.
        int fileType = 0;
        Bundle arguments = getArguments();
        if(arguments!=null){
            titleText = arguments.getString("titleText");
            fileType = arguments.getInt("type");
        }

        // Reset on every init so that, without saved state, the first callback always replaces the
        // container.
        currentPage = PageState.None;

        // Restore which page is shown from the fragment already in the container
        if(savedInstanceState!=null){
            // Looks in the parent manager, where showNetworkConfig and showDeviceList place the
            // pages; any other fragment there leaves None, so the next callback replaces it.
            Fragment page = getParentFragmentManager().findFragmentById(ViewIds.contentContainer);
            if(page!=null){
                if(page instanceof NetworkManagerFragment){
                    currentPage = PageState.NetworkConfig;
                }
                else if(page instanceof FileListFragment){
                    currentPage = PageState.DeviceList;
                }
            }
        }

        discovery.setup(getContext(),titleText,fileType);
    }

    @Override
    public void showNetworkConfig() {
        Context ctx = getContext();
        // A detached fragment has no context and no parent manager to run a transaction on, so the
        // callback is dropped.
        if(ctx==null)return;
        if(currentPage==PageState.NetworkConfig) return;
        FragmentManager manager = getParentFragmentManager();
        NetworkManagerFragment configUI = new NetworkManagerFragment();
        // commitAllowingStateLoss lets the swap run even after state has been saved; a change made
        // then may be missing on restore.
        manager.beginTransaction().replace(ViewIds.contentContainer, configUI).commitAllowingStateLoss();
        currentPage = PageState.NetworkConfig;
    }

    /**
     * Used for type 3: it sets a fixed title string and icon from resources instead of the
     * argument title, and assumes an AppCompatActivity host whose action bar onCreateView has
     * already set.
     */
    @Override
    public void configureToolbar() {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(StringIds.pickerTitle);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(ColorRes.toolbarIcon);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(LayoutIds.devicePicker, parent,false);
        Toolbar toolbar = view.findViewById(ViewIds.toolbar);
        AppCompatActivity appCompatActivity = (AppCompatActivity)getActivity();
        // The toolbar from this layout becomes the activity's action bar, which configureToolbar
        // and setToolbarTitle later modify.
        appCompatActivity.setSupportActionBar(toolbar);
        appCompatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        appCompatActivity.getSupportActionBar().setHomeButtonEnabled(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here means a network change after the view is gone triggers no page
        // transaction.
        discovery.stop();
    }

    @Override
    public void showDeviceList() {
        Context ctx = getContext();
        if(ctx==null)return;
        if(currentPage==PageState.DeviceList) return;
        FragmentManager manager = getParentFragmentManager();
        FileListFragment nextPage = new FileListFragment();
        // The device list receives this fragment's own arguments, so it sees the same titleText
        // and type.
        nextPage.setArguments(getArguments());
        manager.beginTransaction().replace(ViewIds.contentContainer, nextPage).commitAllowingStateLoss();
        currentPage = PageState.DeviceList;
    }

    /**
     * Casts like configureToolbar, so it also requires an AppCompatActivity host.
     */
    @Override
    public void setToolbarTitle(String titleText) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(titleText);
    }
}
