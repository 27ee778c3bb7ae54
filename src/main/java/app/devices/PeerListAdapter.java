/*
 * Turns the current peer-to-peer state into one flat list of mixed row models and shows it in a
 * RecyclerView. updateItems rebuilds the list in a fixed section order. getItemViewType maps each
 * model's class and flags to a numeric view type. onCreateViewHolder inflates a layout for that
 * number, and onBindViewHolder fills the row and wires its clicks. Every click goes to the
 * PeerActionListener given through setActionListener. For simple rows the view type number itself
 * is passed to onActionClick to pick the listener call, so the numbers must agree across all these
 * methods.
 */
package app.devices;

import app.download.list.ItemStateFactory;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import imagecache.BitmapSource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import android.text.TextUtils;

import app.models.pair.ActionsItem;
import app.models.pair.DividerItem;
import app.models.pair.EmptyItem;
import app.models.pair.FooterItem;
import app.models.pair.HeaderItem;
import app.models.pair.HelpItem;
import app.models.pair.NoPeersItem;
import app.models.pair.ProgressItem;
import app.models.pair.ScanItem;
import app.models.pair.SettingsItem;
import app.models.pair.SpacerItem;
import app.models.pair.TypedPair;

import app.chat.store.Chat;

import app.p2p.P2pSnapshot;
import app.p2p.PeerEntry;
import app.p2p.PeerRecord;

import app.network2.NetworkInfo2;
import app.network.NetworkLabels;
import app.media.TimeFormatter;
import app.call2.CallStatus;
import app.devices2.DeviceInfo;

import app.common.LayoutIds;
import app.common.LayoutRes;
import app.common.ViewIds;

import app.ui.holders.ActionViewHolder;
import app.ui.holders.MediaViewHolder;
import app.ui.holders.SingleViewHolder;
import app.ui.holders.TextViewHolder;

public class PeerListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Row models of mixed classes in display order. A position is an index into this list, and
     * each class is recognised by instanceof in getItemViewType.
     */
    private final List items = new ArrayList<Object>();
    private final Context context;
    private final LayoutInflater inflater; // create views from passed context
    private final ItemStateFactory labeler;
    private final BitmapSource imageLoader;
    /**
     * Null until setActionListener is called. Every click handler below calls it directly, so it
     * must be set before rows can be clicked.
     */
    private PeerActionListener actionListener;

    public PeerListAdapter(Context context, ItemStateFactory labeler, BitmapSource imageLoader) {

        this.context = context;
        this.labeler = labeler;
        this.imageLoader = imageLoader;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Each click handler forwards the clicked model to one listener call; the view argument is not
     * used.
     */
    private void onInfoClick(final PeerRecord group, View view) {
        actionListener.onDetailsRequest(group);
    }

    private void onAcceptClick(final PeerEntry request, View view) {
        actionListener.onAcceptRequest(request);
    }

    private void onCancelClick(final PeerEntry request, View view) {
        actionListener.onCancelRequest(request);
    }

    private void onDeclineClick(final PeerEntry request, View view) {
        actionListener.onDeclineRequest(request);
    }

    private void onDisconnectClick(final PeerEntry request, View view) {
        actionListener.onDisconnectRequest(request);
    }

    private void onCallClick(final PeerEntry request, View view) {
        actionListener.onCallRequest(request);
    }

    /**
     * A tap on the whole peer row is forwarded as onDisconnectRequest, the same listener call the
     * third image button makes.
     */
    private void onDismissClick(final PeerEntry request, View view) {
        actionListener.onDisconnectRequest(request);
    }

    /**
     * Forwards the pair's account field as a rename request.
     */
    private void onGroupClick(final TypedPair device, View view) {

        actionListener.onRenameRequest(device.account);
    }

    /**
     * type is the row's view type from onBindViewHolder, so the codes match getItemViewType: 4
     * scan row, 5 empty row, 10 actions row, 24 footer, 25 settings row, 26 no-peers row, 27 help
     * row, 30 spacer. Both 10 and 25 ask for settings, and any other code does nothing.
     */
    private void onActionClick(int type, View view) {
        switch (type) {
            case 4:
                this.actionListener.onScanRequest();
                break;
            case 5:
                this.actionListener.onSearchRequest();
                break;
            case 24:
                this.actionListener.onBackRequest();
                break;
            case 27:
                this.actionListener.onHelpRequest();
                break;
            case 25:
                this.actionListener.onSettingsRequest();
                break;
            case 26:
                this.actionListener.onStopRequest();
                break;
            case 10:
                this.actionListener.onSettingsRequest();
                break;
            case 30:
                this.actionListener.onRefreshRequest();
                break;
        }
    }

    public void setActionListener(PeerActionListener listener) {
        actionListener = listener;
    }

    public void updateItems(PeerRecord hotspot, List hotspotPeers, Chat hotspotChat,
                            PeerRecord wirelessGroup, List wirelessPeers, Chat wirelessChat,
                            Map groupPeers, Map groupChats, List device,
                            Map progressPeers, P2pSnapshot stateSnapshot) {
        // The list is rebuilt from scratch on every call. The order below is the on-screen order:
        // optional spacer, hotspot section, wireless group section, one section per other group,
        // actions row, device entries and their header, in-progress entries, an empty-state row
        // and the footer.
        items.clear();
        // Without record-audio permission a spacer row heads the list. It has view type 30, and a
        // click on it asks for a refresh.
        if (!stateSnapshot.hasRecordAudio) {
            items.add(new SpacerItem());
        }
        // A section is the record's header row, a chat preview pair, its peers and a closing
        // divider.
        if (hotspot != null) {
            items.add(hotspot);
            items.add(new TypedPair(hotspot, hotspotChat));
            items.addAll(hotspotPeers);
            items.add(new DividerItem());
        }
        if (wirelessGroup != null) {
            items.add(wirelessGroup);
            // The wireless group shows its chat and peers only when nearby-Wi-Fi permission is
            // granted, location is on and its interface type is known. Otherwise a scan row, an
            // empty row or nothing sits between its header and its divider.
            if (!stateSnapshot.hasNearbyWifi) {
                items.add(new ScanItem());
            } else if (!stateSnapshot.locationEnabled) {
                items.add(new EmptyItem());
            } else if (wirelessGroup.interfaceInfo != null
                    && wirelessGroup.interfaceInfo.getType() != NetworkInfo2.NetworkType.WifiNetworkUnknown) {
                items.add(new TypedPair(wirelessGroup, wirelessChat));
                items.addAll(wirelessPeers);
            }
            items.add(new DividerItem());
        }
        // Keys of groupPeers are PeerRecords and values are their peer collections. The chat for
        // each section is looked up in groupChats by the same key and may be null.
        for (Map.Entry peerEntry : (Set<Map.Entry>) groupPeers.entrySet()) {

            items.add(peerEntry.getKey());
            Chat peerChat = (Chat) groupChats.get(peerEntry.getKey());
            items.add(new TypedPair((PeerRecord) peerEntry.getKey(),
                    peerChat));
            items.addAll((Collection) peerEntry.getValue());
            items.add(new DividerItem());
        }
        items.add(new ActionsItem());
        // The device entries are added before their HeaderItem, so the header row comes after
        // them.
        if (device.size() > 0) {
            items.addAll(device);
            items.add(new HeaderItem());
        }
        // Each progress entry adds its key, then its values, then a ProgressItem.
        for (Map.Entry progressEntry : (Set<Map.Entry>) progressPeers.entrySet()) {

            items.add(progressEntry.getKey());
            items.addAll((Collection) progressEntry.getValue());
            items.add(new ProgressItem());
        }
        // This applies only with no devices and nothing in progress: a no-peers row if fine
        // location or nearby-Wi-Fi permission is missing, else a help row if Wi-Fi is off, else a
        // settings row. Example: a hotspot with two peers, no other sections, record-audio
        // granted, all permissions and Wi-Fi on gives eight rows: hotspot, chat pair, two peers,
        // divider, actions, settings, footer.
        if (device.size() == 0 && progressPeers.size() == 0) {
            if (!stateSnapshot.hasFineLocation || !stateSnapshot.hasNearbyWifi) {

                items.add(new NoPeersItem());
            } else if (!stateSnapshot.wifiEnabled) {
                items.add(new HelpItem());
            } else {
                items.add(new SettingsItem());
            }
        }
        items.add(new FooterItem());

        // Positions are not tracked between rebuilds, so the whole data set is reported changed
        // and every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Codes: 0 connected record, 13 unconnected record, 1 chat pair, 2 valid peer, 11 invalid
        // peer with no address, 14 invalid peer with an address, 3 divider, 10 actions, 15
        // progress, 12 header, 24 footer, 25 settings, 26 no peers, 27 help, 4 scan, 5 empty, 30
        // spacer.
        Object item = items.get(position);
        if (item instanceof SpacerItem) {
            return 30;
        } else if (item instanceof PeerRecord) {
            return ((PeerRecord) item).connected
                    ? 0
                    : 13;
        } else if (item instanceof TypedPair) {
            return 1;
        } else if (item instanceof PeerEntry) {

            PeerEntry requestItem = (PeerEntry) item;
            return requestItem.valid
                    ? 2
                    : (requestItem.deviceAddress == null
                    ? 11
                    : 14);
        } else if (item instanceof DividerItem) {
            return 3;
        } else if (item instanceof ActionsItem) {
            return 10;
        } else if (item instanceof ProgressItem) {
            return 15;
        } else if (item instanceof HeaderItem) {
            return 12;
        } else if (item instanceof FooterItem) {
            return 24;
        } else if (item instanceof SettingsItem) {
            return 25;
        } else if (item instanceof NoPeersItem) {
            return 26;
        } else if (item instanceof HelpItem) {

            return 27;
        } else if (item instanceof ScanItem) {

            return 4;
        }
        if (item instanceof EmptyItem) {
            return 5;
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The type is recomputed from the item so the branches below can tell apart rows that
        // share a holder class.
        int type = getItemViewType(position);
        // ActionViewHolder rows are PeerRecords of types 0 and 13. The subtitle names the network
        // kind, plus ', connected' when the record is connected.
        if (holder instanceof ActionViewHolder) {
            PeerRecord group = (PeerRecord) items.get(position);
            ActionViewHolder actionHolder = (ActionViewHolder) holder;
            String nameSpeci = "";
            switch (group.type) {
                case Hotspot: {
                    actionHolder.title.setText(group.name);
                    nameSpeci = group.connected ? ", connected" : "";
                    actionHolder.subtitle.setText("Wi-Fi Network" + nameSpeci);

                } break;
                case WirelessGroup: {
                    actionHolder.title.setText(group.name);
                    nameSpeci = group.connected ? ", connected" : "";
                    actionHolder.subtitle.setText("Private network" + nameSpeci);
                } break;
                // Titled by its network interface, with the subtitle from a string resource chosen
                // by interface type. interfaceInfo must be non-null for these records.
                case NetInterface: {
                    actionHolder.title.setText(group.networkInterface);
                    nameSpeci = group.connected ? ", connected" : "";
                    String labelSpoken = context.getString(NetworkLabels.labelFor(group.interfaceInfo.getType()));
                    actionHolder.subtitle.setText(labelSpoken + nameSpeci);
                } break;
            }

            // Only unconnected records (13) get the info-icon click, and only connected ones get
            // the overflow menu on the button.
            if (type == 13) {
                actionHolder.значок.setOnClickListener((view -> onInfoClick(group, view)));
            }
            if (group.connected) {
                actionHolder.button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PopupMenu menu = new PopupMenu(v.getContext(), v, Gravity.RIGHT);
                        menu.inflate(LayoutRes.groupMenu);
                        // Share is hidden when the record has no group or the group's passphrase
                        // is null or empty.
                        if (group.group == null || TextUtils.isEmpty(group.group.getPassphrase())) {

                            menu.getMenu().findItem(ViewIds.menuShare).setVisible(false);
                        }
                        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {
                                if (item.getItemId() == ViewIds.menuConnect) {
                                    actionListener.onConnectRequest(group);
                                } else if (item.getItemId() == ViewIds.menuForget) {
                                    actionListener.onForgetRequest(group);
                                } else if (item.getItemId() == ViewIds.menuShare) {

                                    actionListener.onShareRequest(group);
                                }
                                // Returning true marks every menu click as handled, including ids
                                // not matched above.
                                return true;
                            }
                        });
                        menu.show();
                    }
                });
            }
        } else if (holder instanceof MediaViewHolder) {

            // MediaViewHolder rows are PeerEntry items of types 2, 11 and 14.
            PeerEntry request = (PeerEntry) items.get(position);
            DeviceInfo device = request.peer;
            MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            // Layouts without the extra buttons leave imageButton1 null. Where present, both
            // buttons are hidden and their listeners cleared first, so a recycled row does not
            // keep buttons from an earlier call state.
            if (mediaHolder.imageButton1 != null) {
                mediaHolder.imageButton1.setVisibility(View.GONE);
                mediaHolder.imageButton1.setOnClickListener(null);
                mediaHolder.imageButton2.setVisibility(View.GONE);
                mediaHolder.imageButton2.setOnClickListener(null);
            }
            // The title comes from the state the labeler builds for the entry's device. That
            // state's downloadActive flag decides the third button below.
            ItemStateFactory.ItemState state = labeler.buildState(device);
            mediaHolder.title.setText(state.title);

            // The avatar is loaded by the device's id into the icon view.
            imageLoader.createLoader().loadImage(mediaHolder.значок,
                    device.getId());

            // For type 11 rows (invalid, no address) the button accepts the request.
            if (type == 11) {
                mediaHolder.button.setOnClickListener((view -> onAcceptClick(request, view)));
            }
            // On a peer with an address the row's button is its call action.
            if (type == 2) {
                mediaHolder.button.setOnClickListener((view -> onCallClick(request, view)));
            }
            // For valid peers the call state picks one extra button. An incoming request shows the
            // decline button, and an outgoing request or a live call shows the cancel button. A
            // null state or any other value leaves both hidden.
            if (type == 2) {
                CallStatus callState = request.info;
                if (callState != null) {
                    switch (callState) {
                        case InRequest:
                            mediaHolder.imageButton1.setVisibility(View.VISIBLE);
                            mediaHolder.imageButton1.setOnClickListener((view -> onDeclineClick(request, view)));
                            break;

                        case OutRequest:
                        case Talking:
                            mediaHolder.imageButton2.setVisibility(View.VISIBLE);
                            mediaHolder.imageButton2.setOnClickListener((view -> onCancelClick(request, view)));
                            break;
                    }
                }
            }
            // imageButton3 is only touched for type 2. It is shown with a disconnect action while
            // the state reports an active download.
            if (type == 2) {
                if (state.downloadActive) {
                    mediaHolder.imageButton3.setVisibility(View.VISIBLE);
                    mediaHolder.imageButton3.setOnClickListener((view -> onDisconnectClick(request, view)));
                } else {
                    mediaHolder.imageButton3.setVisibility(View.GONE);
                }
            }
            // Set for every peer type, replacing any listener left from the row's earlier binding.
            mediaHolder.itemView.setOnClickListener((view -> onDismissClick(request, view)));
        }
        else if (type == 1) {

            // Chat preview: the last message text and its formatted time when a timestamp exists,
            // otherwise a fixed no-messages title and an empty subtitle.
            TypedPair pair = (TypedPair) items.get(position);
            TextViewHolder textHolder = (TextViewHolder) holder;
            if (pair.entry != null && pair.entry.lastMessageTimestamp != null) {
                textHolder.title.setText(pair.entry.lastMessageText);
                textHolder.subtitle.setText(TimeFormatter.formatTime(pair.entry.lastMessageTimestamp, holder.itemView.getContext()));
            } else {
                textHolder.title.setText("no messages");
                textHolder.subtitle.setText(null);
            }
            holder.itemView.setOnClickListener((view -> onGroupClick(pair, view)));
        } else if (holder instanceof SingleViewHolder) {
            ((SingleViewHolder) holder).content.setOnClickListener((view -> onActionClick(type, view)));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Layouts are picked by the same codes getItemViewType returns. Divider, progress and
        // header rows use a bare ViewHolder and get no binding, and unknown codes return null.
        if (viewType == 30) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemSpacer, parent, false)) {
            };
        } else if (viewType == 0) {

            return new ActionViewHolder(inflater.inflate(LayoutIds.itemGroupConnected, parent, false));
        } else if (viewType == 1) {

            return new TextViewHolder(inflater.inflate(LayoutIds.itemChatPreview, parent, false));
        } else if (viewType == 4) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemScan, parent, false));
        } else if (viewType == 5) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemEmpty, parent, false));
        } else if (viewType == 2) {

            return new MediaViewHolder(inflater.inflate(LayoutIds.itemPeerActive, parent, false));
        } else if (viewType == 3) {

            return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds.itemDivider, parent, false)) {
            };
        } else if (viewType == 13) {

            return new ActionViewHolder(inflater.inflate(LayoutIds.itemGroup, parent, false));
        } else if (viewType == 11) {

            return new MediaViewHolder(inflater.inflate(LayoutIds.itemPeerNoAddress, parent, false));
        } else if (viewType == 14) {

            return new MediaViewHolder(inflater.inflate(LayoutIds.itemPeer, parent, false));
        } else if (viewType == 10) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemActions, parent, false)) {
            };
        } else if (viewType == 15) {

            return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds.itemProgress, parent, false)) {
            };
        } else if (viewType == 12) {

            return new RecyclerView.ViewHolder(inflater.inflate(LayoutIds.itemHeader, parent, false)) {
            };
        } else if (viewType == 25) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemSettings, parent, false)) {
            };
        } else if (viewType == 26) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemNoPeers, parent, false)) {
            };
        } else if (viewType == 27) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemHelp, parent, false)) {
            };
        } else if (viewType == 24) {

            return new SingleViewHolder(inflater.inflate(LayoutIds.itemFooter, parent, false));
        } else {

            return null;
        }
    }

    /**
     * Callbacks for every row click. Peer and group actions carry the clicked entry or record,
     * while whole-list actions carry nothing.
     */
    public interface PeerActionListener {

        void onScanRequest();

        void onSearchRequest();

        void onRefreshRequest();

        void onHelpRequest();

        void onSettingsRequest();

        void onDetailsRequest(PeerRecord clickedItem);

        void onConnectRequest(PeerRecord group);

        void onStopRequest();

        void onBackRequest();

        void onAcceptRequest(PeerEntry request);

        void onDeclineRequest(PeerEntry request);

        void onCancelRequest(PeerEntry request);

        void onShareRequest(PeerRecord group);

        void onForgetRequest(PeerRecord clickedItem);

        void onRenameRequest(PeerRecord device);

        void onDisconnectRequest(PeerEntry nodeId);

        void onCallRequest(PeerEntry peer);
    }
}
