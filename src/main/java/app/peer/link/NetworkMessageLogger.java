/*
 * Stores each incoming message in the chat repository as Received, with the current time. The chat
 * is found by a remote key: the encoded network address when a message comes with a network, or
 * "users:<id>" when it comes from a user alone.
 */
package app.peer.link;

import app.messages.Challenge;

import app.chat.store.ChatRepository;
import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.session2.SessionListener;
import network.NetworkConfig;

import org.joda.time.DateTime;

public class NetworkMessageLogger implements SessionListener {

    private final ChatRepository messageStore;

    public NetworkMessageLogger(ChatRepository messageStore) {
        this.messageStore = messageStore;
    }

    private void saveReceived(String chatId, DeviceInfo sender, String content) {
        messageStore.addMessage(chatId, content, DateTime.now(), Challenge.SendStatus.Received, sender);
    }

    @Override
    public void onPeerConnected(NetworkInfo2 network, DeviceInfo sender, String message) {
        // Messages on unknown Wi-Fi networks are dropped without being stored.
        if (network.getType() == NetworkInfo2.NetworkType.WifiNetworkUnknown) {
            return;
        }
        NetworkConfig address = PeerIdCodec.toAddress(network);
        String key = PeerIdCodec.encodeAddress(address);
        String remoteId = messageStore.resolveId(key);
        saveReceived(remoteId, sender, message);
    }

    @Override
    public void onPeerDisconnected(DeviceInfo sender, String message) {
        String remoteId = PeerIdCodec.encodeUserKey(sender);
        String chatId = messageStore.resolveId(remoteId);
        saveReceived(chatId, sender, message);
    }
}
