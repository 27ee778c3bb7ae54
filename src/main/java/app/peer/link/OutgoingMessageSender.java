/*
 * Sends chat messages and tracks their delivery status. Each send first stores the message as
 * Sending. It then hands the message to the SessionController set through setListener, which must
 * be set before any send. The session callbacks set the stored message to Sent, or to
 * SendingFailed with the result.
 */
package app.peer.link;

import app.messages.Challenge;

import app.chat.store.Chat;
import app.chat.store.ChatRepository;
import app.devices2.DeviceInfo;
import app.network2.NetworkInfo2;
import app.peer.Peer;
import app.peer.PeerStore;
import app.session2.SessionCallback;
import app.session2.SessionController;

import java.util.List;

import org.joda.time.DateTime;

public class OutgoingMessageSender implements SessionCallback {

    private SessionController listener;
    private final DeviceInfo localUser;
    private final ChatRepository messageStore;
    private final PeerStore peerDirectory;

    public OutgoingMessageSender(DeviceInfo localUser, ChatRepository messageStore, PeerStore peerDirectory) {
        this.localUser = localUser;
        this.messageStore = messageStore;
        this.peerDirectory = peerDirectory;
    }

    private Challenge createMessage(String text, Chat chat) {
        Challenge stored = messageStore.addMessage(chat.getUuid(), text, DateTime.now(), Challenge.SendStatus.Sending, localUser);
        return stored;
    }

    /**
     * The local user is skipped by reference comparison, so only that same DeviceInfo object is
     * left out. This object is the callback for every peer, so with several peers the status of
     * one message can be updated once per peer, and the last update wins.
     */
    private Challenge sendToPeers(Challenge message, List<Peer> peers) {
        for (Peer peer : peers) {
            if (peer.getUser() == localUser) {
                continue;
            }
            listener.sendResponse(peer, message, this);
        }
        return message;
    }

    @Override
    public void onSessionStarted(Peer peer, Challenge session) {
        messageStore.updateStatus(session.getMessageId(), Challenge.SendStatus.Sent, null);
    }

    @Override
    public void onSessionResult(Peer peer, Challenge session, Challenge.ChallengeResult result) {
        messageStore.updateStatus(session.getMessageId(), Challenge.SendStatus.SendingFailed, result);
    }

    void sendToAddress(NetworkInfo2 network, Chat chat, String text) {
        // A null network returns before anything is stored. The peer list is fetched before the
        // message is stored, and an empty list leaves the message stored as Sending.
        if (network == null) {
            return;
        }
        List<Peer> peers = peerDirectory.getPeersOf(network);
        Challenge message = createMessage(text, chat);
        if (message == null) {
            return;
        }
        sendToPeers(message, peers);
    }

    void sendToUser(DeviceInfo user, Chat chat, String text) {
        // The message is stored before the peer lookup. An unreachable user still gets a record,
        // marked SendingFailed as a network problem.
        Challenge saved = createMessage(text, chat);
        if (saved == null) {
            return;
        }
        Peer peer = peerDirectory.findByUser(user);
        if (peer == null) {
            messageStore.updateStatus(saved.getMessageId(), Challenge.SendStatus.SendingFailed, Challenge.ChallengeResult.NetworkProblem);
            return;
        }
        // The user path uses sendRequest, while the network path uses sendResponse for each peer.
        listener.sendRequest(peer, saved, this);
    }

    public void setListener(SessionController listener) {
        this.listener = listener;
    }
}
