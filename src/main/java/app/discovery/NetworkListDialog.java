/*
 * Dialog that lists available networks and, when one is tapped, closes itself and opens a
 * NetworkInfoDialog for it. onCreateScope builds the NetworkListPresenter, onCreateDialog wires
 * the RecyclerView and adapter and asks the presenter to load, and the presenter answers through
 * showNetworks and showNetworkDialog from the NetworkListView interface.
 */
package app.discovery;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.List;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.model.FileInfo;
import app.netinfo.NetworkInfoDialog;
import app.settings.ActivityBundle;
import app.settings.ScopedDialogFragment;
import app.settings.ScreenState;

public class NetworkListDialog extends ScopedDialogFragment implements NetworkListPresenter.NetworkListView{
  private NetworkListPresenter presenter;
  private NetworkListAdapter adapter;
  private RecyclerView recyclerView;

  public static NetworkListDialog newInstance() {
    NetworkListDialog ret = new NetworkListDialog();
    return ret;
  }

  /**
   * Does nothing when getFragmentManager() yields null. Every dialog opened here uses the fixed tag
   * "newNetworkDialogs", so repeated selections share one tag.
   */
  @Override
  public void showNetworkDialog(String address) {
    final FragmentManager fragmentManager = getFragmentManager();
    if (fragmentManager == null)
      return;
    // This list dialog is closed before the info dialog is shown, so only one of the two is open
    // at a time.
    dismiss();

    DialogFragment f = NetworkInfoDialog.newInstance(address);
    try {
      f.show(fragmentManager, "newNetworkDialogs");
    } catch(IllegalStateException e) {
      FirebaseCrashlytics.getInstance().recordException(e);
    }
  }

  public NetworkListDialog() {}

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Context activity = getContext();

    final View view = View.inflate(activity, LayoutIds.networkListDialog, null);

    recyclerView = view.findViewById(ViewIds.networkList);
    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

    adapter = new NetworkListAdapter(LayoutInflater.from(activity));
    adapter.setOnItemClickListener(new NetworkListAdapter.OnItemClickListener() {
      @Override
      public void onItemClick(NetworkListAdapter adapter, FileInfo address) {
        // Needs presenter, set by onCreateScope, to be non-null by the time a row is clicked.
        presenter.selectNetwork(address);
      }
    });
    recyclerView.setAdapter(adapter);

    // Must come after the adapter is created: loadNetworks calls showNetworks synchronously, which
    // writes into adapter, so running it earlier would hit a null adapter.
    presenter.loadNetworks();

    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    builder.setView(view);
    builder.setTitle(StringIds.networkListTitle);
    // A null listener means Cancel only dismisses the dialog.
    builder.setNegativeButton(StringIds.cancel, null);

    return builder.create();
  }

  @Override
  protected void onCreateScope(ScreenState screenState, ActivityBundle intentBundle) {
    presenter = new NetworkListPresenter(this, screenState.theme.networkRegistry);
  }

  @Override
  public void showNetworks(List networks) {
    adapter.setItems(networks);
  }
}
