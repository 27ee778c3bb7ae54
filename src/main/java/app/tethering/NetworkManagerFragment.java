/*
 * Hosts the network screen: builds the toolbar and a RecyclerView backed by NetworkAdapter,
 * forwards every adapter tap to TetheringPresenter, and, as its TetheringView, shows the rows and
 * the two dialogs the presenter asks for. The presenter is created in onCreateScope and gets its
 * context in onInitData. Once the view exists, onViewCreated registers the presenter's broadcast
 * receiver, which builds the first rows through showItems, and onDestroyView unregisters it. The
 * adapter must exist before that first showItems, which holds because onCreateView runs before
 * onViewCreated.
 */
package app.tethering;

import java.util.List;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import app.common.LayoutIds;
import app.common.MenuIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.dialog.CredentialDialog;
import app.model.FileInfo;
import app.netinfo.NetworkInfoDialog;
import app.settings.ActivityBundle;
import app.settings.ScopedFragment;
import app.settings.ScreenState;

/** Fragment for managing wifi hotspot/tethering networks and clients. */
public class NetworkManagerFragment extends ScopedFragment
    implements TetheringPresenter.TetheringView {
  /**
   * Created in onCreateScope; every adapter callback and lifecycle step below goes through it.
   */
  private TetheringPresenter presenter;

  private NetworkAdapter adapter;

  @Override
  protected String getScreenTag() {
    return "Network Manager";
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    presenter.registerReceiver();
  }

  @Override
  protected void onCreateScope(ScreenState screenState, ActivityBundle intentParams) {
    // The two listener arguments are passed as null; the presenter's constructor does not keep
    // them.
    presenter =
        new TetheringPresenter(
            this,
            screenState.sessionInfo.hotspotActions,
            null,
            null,
            screenState.theme.networkRegistry,
            screenState.config);
  }

  @Override
  protected void onInitData(ActivityBundle actionParameters, Bundle icicle) {
    presenter.attachContext(getContext());
    // Without this, the menu inflated in onCreateOptionsMenu would not be shown.
    setHasOptionsMenu(true);
  }

  @Override
  public void showWifiApConfigDialog() {
    // A null context means the fragment is not attached, so there is nothing to show the dialog
    // in.
    if (getContext() == null) {
      return;
    }

    FragmentManager fm = getChildFragmentManager();
    DialogFragment dialogFragment = CredentialDialog.newInstance();

    // show commits a fragment transaction and throws IllegalStateException once state has been
    // saved; the error is recorded to Crashlytics and the dialog is skipped instead of crashing
    // the app.
    try {
      dialogFragment.show(fm, "wifiApConfigDialog");
    } catch (IllegalStateException ise) {
      FirebaseCrashlytics.getInstance().recordException(ise);
    }
  }

  @Override
  public void showNetworkInfoDialog(String ssid) {
    if (getContext() == null) {
      return;
    }

    FragmentManager fm = getChildFragmentManager();
    // Depending on the caller, ssid is a row's path, a status item's ssid or a device item's ssid.
    DialogFragment dialogFragment = NetworkInfoDialog.newInstance(ssid);

    try {
      dialogFragment.show(fm, "networkInfoDialog");
    } catch (IllegalStateException ise) {
      FirebaseCrashlytics.getInstance().recordException(ise);
    }
  }

  @Override
  public void showItems(List items) {
    adapter.setItems(items);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(MenuIds.menuTethering, menu);
  }

  @Override
  public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
    View view =
        layoutInflater.inflate(LayoutIds.layoutTetheringScreen, viewGroup, false /* attachToRoot */);

    Toolbar toolbar = view.findViewById(ViewIds.toolbar);
    // The cast requires an AppCompatActivity host, and setSupportActionBar must come first so that
    // getSupportActionBar returns this toolbar's bar.
    AppCompatActivity activity = (AppCompatActivity) getActivity();
    activity.setSupportActionBar(toolbar);
    activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    activity.getSupportActionBar().setHomeButtonEnabled(true);
    activity.getSupportActionBar().setTitle(StringIds.networkManagerTitle);

    RecyclerView networkList = view.findViewById(ViewIds.networkList);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    networkList.setLayoutManager(layoutManager);
    networkList.setFocusable(true);
    // A new adapter is made each time the view is built, so it never outlives its RecyclerView.
    networkList.setAdapter(adapter = new NetworkAdapter(layoutInflater, getContext()));
    // Callback names and presenter methods do not line up one to one: onAddNetworkClick opens the
    // system Wi-Fi settings, onDisableClick opens the hotspot config dialog, and
    // onHotspotConfigClick opens the wireless settings from Android 8.0 on and the dialog below
    // that.
    adapter.setListener(
        new NetworkAdapter.NetworkAdapterListener() {
          @Override
          public void onNetworkConnect(NetworkAdapter adapter, FileInfo network) {
            presenter.onNetworkConnectClicked(network);
          }

          @Override
          public void onAddNetworkClick(NetworkAdapter adapter) {
            presenter.onDisableClicked();
          }

          @Override
          public void onEnableClick(NetworkAdapter adapter) {
            presenter.onEnableClicked();
          }

          @Override
          public void onHotspotConfigClick(NetworkAdapter adapter) {
            presenter.onHotspotToggle();
          }

          @Override
          public void onNetworkSelect(NetworkAdapter adapter, FileInfo network) {
            presenter.onNetworkSelected(network);
          }

          @Override
          public void onStatusInfoClick(NetworkAdapter adapter, NetworkAdapter.StatusItem item) {
            presenter.onStatusInfoClicked(item);
          }

          @Override
          public void onRetryClick(NetworkAdapter adapter) {
            presenter.onRetryClicked();
          }

          @Override
          public void onStatusClick(NetworkAdapter adapter, NetworkAdapter.StatusItem item) {
            // Disables the network by the id stored in the status item; both the connect and the
            // cancel buttons end up here.
            presenter.onStatusClicked(item);
          }

          @Override
          public void onDeviceInfoClick(NetworkAdapter adapter, NetworkAdapter.DeviceItem item) {
            presenter.onDeviceInfoClicked(item);
          }

          @Override
          public void onNetworkInfoClick(NetworkAdapter adapter, FileInfo network) {
            presenter.onNetworkInfoClicked(network);
          }

          @Override
          public void onDisableClick(NetworkAdapter adapter) {
            presenter.onHotspotConfigClicked();
          }
        });

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Pairs with onViewCreated: each created view registers the receiver once and drops it here.
    presenter.unregisterReceiver();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    int id = menuItem.getItemId();
    // Any failure to start the settings screen, such as there being no activity to handle it, is
    // recorded, and the item still counts as handled; other items return false so other handlers
    // can take them.
    if (id == ViewIds.wifiSettings) {
      Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
      try {
        startActivity(intent);
      } catch (Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
      }
      return true;
    }
    return false;
  }
}
