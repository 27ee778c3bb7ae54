/*
 * Backs a RecyclerView list of FileInfo rows: setItems replaces the whole list and redraws it,
 * onCreateViewHolder inflates a networkListItem row, and onBindViewHolder binds each row and sends
 * its clicks to the registered OnItemClickListener.
 */
package app.discovery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.common.LayoutIds;
import app.model.FileInfo;
import app.tethering.ClientViewHolder;

public class NetworkListAdapter extends RecyclerView.Adapter<ClientViewHolder> {
  private final LayoutInflater inflater;
  public interface OnItemClickListener {
    void onItemClick(NetworkListAdapter a, FileInfo address);
  }

  /**
   * Raw list whose elements are cast to FileInfo on bind, so setItems must be given only FileInfo
   * objects.
   */
  private final List items;

  private OnItemClickListener listener;

  public NetworkListAdapter(LayoutInflater in) {
    inflater = in;
    items = new ArrayList();
  }

  @Override
  public int getItemCount() { return items.size(); }

  @Override
  public void onBindViewHolder(ClientViewHolder holder, int position) {
    final FileInfo item = (FileInfo)items.get(position);
    holder.bind(item);
    // A new click handler is attached on each bind and reads listener at click time, so a listener
    // set after binding is still used, and a null one makes clicks do nothing.
    holder.itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null)
          listener.onItemClick(NetworkListAdapter.this, item);
      }
    });
  }

  @Override
  public ClientViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final View view = inflater.inflate(LayoutIds.networkListItem, parent, false);
    return new ClientViewHolder(view);
  }

  public void setOnItemClickListener(OnItemClickListener listener) {
    this.listener = listener;
  }

  public void setItems(Collection networks) {
    items.clear();
    items.addAll(networks);
    notifyDataSetChanged();
  }
}
