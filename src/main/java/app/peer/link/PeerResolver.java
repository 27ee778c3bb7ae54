/*
 * Maps chats to their remote peers in both directions, and stores incoming messages. Each chat has
 * a remote id: "users:<id>" for a device user, or an encoded network address built by PeerIdCodec.
 * Outgoing text is routed by that id, either to OutgoingMessageSender.sendToUser or to
 * sendToAddress after the network is rebuilt from the address. The lookup methods turn chat ids,
 * user ids and networks into one another through the repository's getRemoteId and resolveId.
 */
package app.peer.link;

import app.messages.Challenge;

import app.chat.store.Chat;
import app.chat.store.ChatRepository;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.network2.NetworkInfo2;
import app.network2.NetworkRegistry;
import app.session2.SessionListener;
import network.NetworkConfig;
import network.NetworkStore;

import org.joda.time.DateTime;

public class PeerResolver implements NetworkStore, SessionListener {

    private final ChatRepository messageStore;
    private final DeviceRegistry userManager;
    private final NetworkRegistry networkManager;
    private final OutgoingMessageSender messageSender;

    public PeerResolver(DeviceRegistry userManager, NetworkRegistry networkManager, OutgoingMessageSender messageSender, ChatRepository messageStore) {
        this.networkManager = networkManager;
        this.userManager = userManager;
        this.messageSender = messageSender;
        this.messageStore = messageStore;
    }

    private void saveMessage(String chatId, DeviceInfo sender, String content) {
        messageStore.addMessage(chatId, content, DateTime.now(), Challenge.SendStatus.Received, sender);
    }

    /**
     * "users:42" gives 42. Any other prefix gives null, and a non-numeric suffix makes parseLong
     * throw.
     */
    private static Long parseUserId(String remoteId) {
        if (!remoteId.startsWith("users:")) {
            return null;
        }
        return Long.parseLong(remoteId.substring(6));
    }

    @Override
    public NetworkConfig getConfig(Chat chat) {
        return PeerIdCodec.parseAddress(chat.key);
    }

    @Override
    public void setProperty(String chatId, String message) {
        String remoteId = messageStore.getRemoteId(chatId);
        Chat chat = messageStore.getChatState(chatId);

        // The user id is parsed straight into a long after the prefix check, and the user found
        // for it is passed on as is. Both paths trim the message first.
        if (remoteId.startsWith("users:")) {
            long id = parseUserId(remoteId);
            DeviceInfo user = userManager.find(id);
            messageSender.sendToUser(user, chat, message.trim());

            return;
        }
        // A network that cannot be rebuilt drops the message without storing it.
        NetworkInfo2 network = findProfile(chatId);
        if (network == null) {
            return;
        }
        messageSender.sendToAddress(network, chat, message.trim());
    }

    @Override
    public NetworkConfig getConfigByName(String chatId) {
        String remoteId = messageStore.getRemoteId(chatId);
        NetworkConfig address = PeerIdCodec.parseAddress(remoteId);
        return address;
    }

    @Override
    public NetworkInfo2 findProfile(String chatId) {
        String remoteId = messageStore.getRemoteId(chatId);
        // The remote id must parse to one of the three address forms. A null result or an unset
        // type cannot be switched on.
        NetworkConfig address = PeerIdCodec.parseAddress(remoteId);

        NetworkInfo2 result = null;

        switch (address.type) {
            case wifi:
                // Wi-Fi chats are rebuilt from BSSID and SSID, ip chats through createGroup, and
                // unknown Wi-Fi chats through createNetwork. Each gets name, netId and priority.
                result = networkManager.createNetworkFromInfo(address.host, address.key);
                break;

            case ip_network:
                result = networkManager.createGroup(address.name, address.netId, address.priority);
                break;

            case wifi_unknown:
                result = networkManager.createNetwork(address.name, address.netId, address.priority);
                break;
        }

        return result;
    }

    @Override
    public Long getIdOf(Chat chat) {
        // Reads the chat's own key, while findId first looks up the remote id by chat id. Both
        // give null for chats that do not belong to a user.
        return parseUserId(chat.key);
    }

    @Override
    public void onPeerConnected(NetworkInfo2 network, DeviceInfo sender, String message) {
        // Same storing rules as NetworkMessageLogger: unknown Wi-Fi is ignored, and other networks
        // find their chat by encoded address.
        if (network.getType() == NetworkInfo2.NetworkType.WifiNetworkUnknown) {
            return;
        }
        NetworkConfig address = PeerIdCodec.toAddress(network);
        String key = PeerIdCodec.encodeAddress(address);
        String remoteId = messageStore.resolveId(key);
        saveMessage(remoteId, sender, message);
    }

    @Override
    public void onPeerDisconnected(DeviceInfo sender, String message) {
        String remoteId = PeerIdCodec.encodeUserKey(sender);
        String chatId = messageStore.resolveId(remoteId);
        saveMessage(chatId, sender, message);
    }

    @Override
    public Long findId(String chatId) {
        String remoteId = messageStore.getRemoteId(chatId);
        return parseUserId(remoteId);
    }

    @Override
    public String getValueById(long id) {
        // Gives the chat id registered for "users:<id>".
        String remoteId = PeerIdCodec.encodeUserId(id);
        return messageStore.resolveId(remoteId);
    }

    @Override
    public String getKey(NetworkInfo2 network) {
        // Gives the chat id stored for the network's encoded address, whatever its prefix.
        NetworkConfig networkInfo = PeerIdCodec.toAddress(network);
        String key = PeerIdCodec.encodeAddress(networkInfo);
        if (key.startsWith("wifi_unknown:")) {
            return messageStore.resolveId(key);
        }
        return messageStore.resolveId(key);
    }
}
