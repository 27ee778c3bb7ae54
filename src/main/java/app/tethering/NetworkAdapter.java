/*
 * Turns a mixed list of row objects into the network screen's rows and sends taps on them to one
 * listener. getItemViewType maps each object to a type number, onCreateViewHolder inflates the
 * layout for that number, and onBindViewHolder fills the view and wires its buttons according to
 * which holder class it got. Plain Integer items stand for fixed rows whose text is set when the
 * view is created; TetheringPresenter adds 2 and 3, which become the config row and the
 * add-network row. Every click handler reads the listener field when it fires, so setListener may
 * come before or after binding, and while the listener is null taps do nothing.
 */
package app.tethering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.common.Drawables;
import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;
import app.model.FileInfo;
import app.network.NetworkLabels;
import app.network2.NetworkInfo2.NetworkType;
import app.wifilist.WifiDeviceInfo;
import wifi.monitor.WifiConnectionInfo.ConnectionState;

/**
 * Adapter for the {@link RecyclerView} list of networks, connection status, clients and hotspot
 * controls.
 */
public class NetworkAdapter extends RecyclerView.Adapter {
  private NetworkAdapterListener listener;
  /**
   * Raw list of row objects (DeviceItem, StatusItem, WifiNetworkItem, ClientItem or Integer); it
   * is null until setItems, so setItems must run before the RecyclerView asks for a count.
   */
  private List items;

  private final LayoutInflater inflater;
  /**
   * Used only to load the status strings for connection rows.
   */
  private final Context context;

  public NetworkAdapter(LayoutInflater layoutInflater, Context context) {
    inflater = layoutInflater;
    this.context = context;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The number returned here is the contract with onCreateViewHolder: 0, 1, 5 and 7 come from
    // the item's class, an Integer item is its own type, and anything else gives -1. For example,
    // the Integer 3 yields type 3, which onCreateViewHolder turns into a ButtonRowViewHolder.
    Object item = items.get(position);
    if (item instanceof DeviceItem) {
      return 0;
    }
    if (item instanceof StatusItem) {
      return 1;
    }
    if (item instanceof WifiNetworkItem) {
      return 5;
    }
    if (item instanceof ClientItem) {
      return 7;
    }
    if (item instanceof Integer) {
      return (Integer) item;
    }
    return -1;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // Branches on the holder's class, not the item's, so the holder made for a position's type
    // must match the item class cast below; a DeviceItem gets a HotspotViewHolder because type 0
    // creates one.
    if (holder instanceof HotspotViewHolder) {
      HotspotViewHolder actionHolder = (HotspotViewHolder) holder;
      DeviceItem item = (DeviceItem) items.get(position);
      // New listeners are set on every bind and replace those from the view's previous item, so a
      // recycled view reports this position's item.
      actionHolder.toggleButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                // The toggle button reports onDisableClick, which the fragment maps to the hotspot
                // configuration dialog.
                listener.onDisableClick(NetworkAdapter.this);
              }
            }
          });

      actionHolder.detailsButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onDeviceInfoClick(NetworkAdapter.this, item);
              }
            }
          });

      actionHolder.retryButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onRetryClick(NetworkAdapter.this);
              }
            }
          });

      actionHolder.configButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                // configButton is the layout's actionButton view and reports onEnableClick.
                listener.onEnableClick(NetworkAdapter.this);
              }
            }
          });
    } else if (holder instanceof ConnectionViewHolder) {
      ConnectionViewHolder actionHolder = (ConnectionViewHolder) holder;
      StatusItem status = (StatusItem) items.get(position);

      // A null entry leaves the row's text and visibility as they were.
      if (status != null) {
        actionHolder.titleView.setText(status.title);

        String subtitle = status.subtitle;

        // The subtitle is chosen in this order: disabled first, then Connecting, then
        // Disconnected. Any other state shows the pending text until ssid is set, and the item's
        // own subtitle after that. For example, a Connected item with a null ssid reads as
        // pending, while disabled set to true overrides even a Connected state.
        if (status.disabled) {
          subtitle = context.getString(StringIds.statusDisabled);
        } else if (status.state == ConnectionState.Connecting) {
          subtitle = context.getString(StringIds.statusConnecting);
        } else if (status.state == ConnectionState.Disconnected) {
          subtitle = context.getString(StringIds.statusDisconnected);
        } else {
          if (status.ssid == null) {
            subtitle = context.getString(StringIds.statusPending);
          } else {
            subtitle = status.subtitle;
          }
        }

        actionHolder.subtitleView.setText(subtitle);
        // Connected with ssid set is the only finished case: the spinner becomes INVISIBLE
        // (keeping its space) and the status button appears. Every other combination keeps the
        // spinner showing.
        actionHolder.progressBar.setVisibility(
            status.state == ConnectionState.Connected && status.ssid != null
                ? View.INVISIBLE
                : View.VISIBLE);
        // connectButton shows for any Connected item, with or without a ssid, and cancelButton
        // shows only while Connecting, so the two never show together; both report onStatusClick.
        actionHolder.connectButton.setVisibility(
            status.state == ConnectionState.Connected ? View.VISIBLE : View.GONE);
        actionHolder.cancelButton.setVisibility(
            status.state == ConnectionState.Connecting ? View.VISIBLE : View.GONE);
        actionHolder.statusButton.setVisibility(
            status.state == ConnectionState.Connected && status.ssid != null
                ? View.VISIBLE
                : View.GONE);
      }

      actionHolder.connectButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onStatusClick(NetworkAdapter.this, status);
              }
            }
          });

      // The status button is made visible only for a Connected item with a ssid, and that ssid is
      // what the fragment passes on to the network info dialog.
      actionHolder.statusButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onStatusInfoClick(NetworkAdapter.this, status);
              }
            }
          });

      // Cancelling a connection in progress drops the network, as the connected row's button does.
      actionHolder.cancelButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onStatusClick(NetworkAdapter.this, status);
              }
            }
          });
    } else if (holder instanceof WifiNetworkViewHolder) {
      WifiNetworkViewHolder networkHolder = ((WifiNetworkViewHolder) holder);
      // refreshStatus fills this entry with the interface name in path, the type in info, the RSSI
      // in size and the network's ssid in name.
      FileInfo network = ((WifiNetworkItem) items.get(position)).network;
      networkHolder.subtitleView.setText(network.path);

      if (network.info == NetworkType.Mobile) {
        networkHolder.iconView.setImageResource(Drawables.iconMobile);
      } else if (network.info == NetworkType.Unknown) {
        networkHolder.iconView.setImageResource(Drawables.iconUnknown);
      } else if (network.info == NetworkType.WifiNetwork
          || network.info == NetworkType.WifiOther) {
        networkHolder.iconView.setImageResource(Drawables.iconWifi);
      } else if (network.info == NetworkType.WifiTethering) {
        networkHolder.iconView.setImageResource(Drawables.iconTethering);
      }

      // The stored name is used as the title only for a WifiNetwork with a non-empty name;
      // otherwise, including for every non-Wi-Fi type, the type's label is shown.
      if (network.info == NetworkType.WifiNetwork
          && network.name != null
          && network.name.length() > 0) {
        networkHolder.titleView.setText(network.name);
      } else {
        networkHolder.titleView.setText(NetworkLabels.labelFor(network.info));
      }

      networkHolder.infoButton.setVisibility(View.VISIBLE);
      networkHolder.infoButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onNetworkInfoClick(NetworkAdapter.this, network);
              }
            }
          });

      // connectButton (the layout's networkButton view) reports onNetworkConnect, which the
      // presenter turns into adding the entry's path as an interface.
      networkHolder.connectButton.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onNetworkConnect(NetworkAdapter.this, network);
              }
            }
          });
    } else if (holder instanceof ClientViewHolder) {
      ClientViewHolder clientHolder = (ClientViewHolder) holder;
      FileInfo network = ((ClientItem) items.get(position)).network;

      clientHolder.bind(network);

      // bind sets the icon and text; this branch only adds a tap on the whole row, which reports
      // onNetworkSelect and opens the network info dialog for the entry's path.
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onNetworkSelect(NetworkAdapter.this, network);
              }
            }
          });
    } else if (holder instanceof ConfigRowViewHolder) {
      // The config row has no buttons, so the whole row reports onHotspotConfigClick.
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onHotspotConfigClick(NetworkAdapter.this);
              }
            }
          });
    } else if (holder instanceof ButtonRowViewHolder || holder instanceof ActionRowViewHolder) {
      // Type 3 and type 4 rows share one action: a tap on either reports onAddNetworkClick.
      holder.itemView.setOnClickListener(
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              if (listener != null) {
                listener.onAddNetworkClick(NetworkAdapter.this);
              }
            }
          });
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // Inflates with attachToRoot false because the RecyclerView attaches item views itself. Types
    // 6, 8, 9 and 10 get plain holders that onBindViewHolder never touches, so their layouts show
    // exactly as inflated.
    if (viewType == 0) {
      View view = inflater.inflate(LayoutIds.layoutHotspotItem, viewGroup, false /* attachToRoot */);
      return new HotspotViewHolder(view);
    } else if (viewType == 1) {
      View view =
          inflater.inflate(LayoutIds.layoutConnectionItem, viewGroup, false /* attachToRoot */);
      return new ConnectionViewHolder(view);
    } else if (viewType == 5) {
      View view =
          inflater.inflate(LayoutIds.layoutWifiNetworkItem, viewGroup, false /* attachToRoot */);
      return new WifiNetworkViewHolder(view);
    } else if (viewType == 6) {
      View view = inflater.inflate(LayoutIds.layoutViewType6, viewGroup, false /* attachToRoot */);
      return new RecyclerView.ViewHolder(view) {};
    } else if (viewType == 10) {
      View view = inflater.inflate(LayoutIds.layoutViewType10, viewGroup, false /* attachToRoot */);
      return new RecyclerView.ViewHolder(view) {};
    } else if (viewType == 8) {
      View view = inflater.inflate(LayoutIds.layoutViewType8, viewGroup, false /* attachToRoot */);
      return new RecyclerView.ViewHolder(view) {};
    } else if (viewType == 9) {
      View view = inflater.inflate(LayoutIds.layoutViewType9, viewGroup, false /* attachToRoot */);
      return new RecyclerView.ViewHolder(view) {};
    } else if (viewType == 7) {
      View view = inflater.inflate(LayoutIds.layoutClientItem, viewGroup, false /* attachToRoot */);
      return new ClientViewHolder(view);
    } else {
      // Types 2, 3 and 4 share one row layout. Their fixed title, subtitle and icon are set once
      // here, because nothing in onBindViewHolder changes them.
      View view = inflater.inflate(LayoutIds.layoutStatusRow, viewGroup, false /* attachToRoot */);
      TextView titleView = view.findViewById(ViewIds.rowTitle);
      TextView subtitleView = view.findViewById(ViewIds.rowSubtitle);
      ImageView iconView = view.findViewById(ViewIds.itemIcon);
      view.setClickable(true);

      if (viewType == 4) {
        titleView.setText(StringIds.actionRowTitle);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(StringIds.actionRowSubtitle);
        iconView.setImageResource(Drawables.iconRow);
        return new ActionRowViewHolder(view);
      } else if (viewType == 3) {
        titleView.setText(StringIds.buttonRowTitle);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(StringIds.buttonRowSubtitle);
        iconView.setImageResource(Drawables.iconRow);
        return new ButtonRowViewHolder(view);
      } else if (viewType == 2) {
        titleView.setText(StringIds.configRowTitle);
        subtitleView.setVisibility(View.VISIBLE);
        subtitleView.setText(StringIds.configRowSubtitle);
        iconView.setImageResource(Drawables.iconConfig);
        return new ConfigRowViewHolder(view);
      }
    }

    // Reached for -1 and for any other number not handled above, which getItemViewType yields only
    // for an item of an unlisted class or for an Integer outside these values.
    return null;
  }

  /** The rows refreshStatus builds, shown as they are. */
  public void setItems(List items) {
    // The list is held by reference, not copied; notifyDataSetChanged makes every row rebind from
    // it, with no per-row animations.
    this.items = items;
    notifyDataSetChanged();
  }

  public void setListener(NetworkAdapterListener listener) {
    this.listener = listener;
  }

  /**
   * One callback for each tap target; each passes this adapter and, where the row has one, its
   * item or network entry. The fragment forwards all of them to TetheringPresenter.
   */
  public interface NetworkAdapterListener {
    void onDisableClick(NetworkAdapter adapter);

    void onNetworkInfoClick(NetworkAdapter networkAdapter, FileInfo network);

    void onDeviceInfoClick(NetworkAdapter networkAdapter, DeviceItem item);

    void onStatusClick(NetworkAdapter networkAdapter, StatusItem item);

    void onNetworkSelect(NetworkAdapter networkAdapter, FileInfo network);

    void onRetryClick(NetworkAdapter networkAdapter);

    void onStatusInfoClick(NetworkAdapter networkAdapter, StatusItem item);

    void onHotspotConfigClick(NetworkAdapter networkAdapter);

    void onEnableClick(NetworkAdapter networkAdapter);

    void onAddNetworkClick(NetworkAdapter networkAdapter);

    void onNetworkConnect(NetworkAdapter networkAdapter, FileInfo network);
  }

  /**
   * Abstract with no abstract methods, so rows are built as empty anonymous subclasses; its ssid
   * is what onDeviceInfoClicked shows in the info dialog.
   */
  public abstract static class DeviceItem {
    public String title;
    public String label;
    public String ssid;
    public WifiDeviceInfo info;
  }

  /**
   * One connection row: refreshStatus builds one from the current connection and another, always
   * Connecting, from the pending config.
   */
  public static class StatusItem {
    /**
     * Network id from the connection or saved config, passed back to disable.
     */
    public Integer index;
    public String title;
    public String subtitle;
    /**
     * Decides which buttons and whether the spinner show, and, together with disabled and ssid,
     * which subtitle is used.
     */
    public ConnectionState state;
    /**
     * Overrides state when the subtitle is chosen; it is set from the connection's retry flag.
     */
    public boolean disabled;

    // Set when the connection matches one of the enabled networks.
    public String ssid;
  }

  /**
   * The field is package-private and filled by TetheringPresenter in this package; the class is
   * abstract, so instances are anonymous subclasses.
   */
  public abstract static class WifiNetworkItem {
    FileInfo network;
  }

  /**
   * Its entry is shown through ClientViewHolder.bind, whose detail line uses path and size.
   */
  public abstract static class ClientItem {
    FileInfo network;
  }

  /**
   * Looks the views up once so each bind reuses them; configButton is the layout's actionButton
   * view and detailsButton its infoButton view.
   */
  class HotspotViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ProgressBar progressBar;
    public final Button toggleButton;
    public final Button retryButton;
    public final Button configButton;
    public final Button detailsButton;

    public HotspotViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(ViewIds.statusTitle);
      subtitleView = itemView.findViewById(ViewIds.statusSubtitle);
      toggleButton = itemView.findViewById(ViewIds.toggleButton);
      progressBar = itemView.findViewById(ViewIds.progressBar);
      retryButton = itemView.findViewById(ViewIds.retryButton);
      configButton = itemView.findViewById(ViewIds.actionButton);
      detailsButton = itemView.findViewById(ViewIds.infoButton);
    }
  }

  /**
   * Uses the same statusTitle, statusSubtitle, progressBar, actionButton and infoButton ids as the
   * hotspot layout; here actionButton is the cancel button and infoButton the status button.
   */
  class ConnectionViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final ProgressBar progressBar;
    public final Button connectButton;
    public final Button cancelButton;
    public final Button statusButton;

    public ConnectionViewHolder(View view) {
      super(view);
      titleView = view.findViewById(ViewIds.statusTitle);
      subtitleView = view.findViewById(ViewIds.statusSubtitle);
      connectButton = view.findViewById(ViewIds.connectButton);
      progressBar = view.findViewById(ViewIds.progressBar);
      cancelButton = view.findViewById(ViewIds.actionButton);
      statusButton = view.findViewById(ViewIds.infoButton);
    }
  }

  class WifiNetworkViewHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    public final TextView subtitleView;
    public final Button infoButton;
    public final Button connectButton;
    public final ImageView iconView;

    public WifiNetworkViewHolder(View itemView) {
      super(itemView);
      titleView = itemView.findViewById(ViewIds.itemTitle);
      subtitleView = itemView.findViewById(ViewIds.itemSubtitle);
      connectButton = itemView.findViewById(ViewIds.networkButton);
      infoButton = itemView.findViewById(ViewIds.infoButton);
      iconView = itemView.findViewById(ViewIds.itemIcon);
    }
  }

  /**
   * Marker holders with no fields: onBindViewHolder uses their class only to pick the click
   * action, the config action for this one and add-network for the other two.
   */
  class ConfigRowViewHolder extends RecyclerView.ViewHolder {
    public ConfigRowViewHolder(View view) {
      super(view);
    }
  }

  class ActionRowViewHolder extends RecyclerView.ViewHolder {
    public ActionRowViewHolder(View view) {
      super(view);
    }
  }

  class ButtonRowViewHolder extends RecyclerView.ViewHolder {
    public ButtonRowViewHolder(View view) {
      super(view);
    }
  }
}
