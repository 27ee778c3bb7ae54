/*
 * Wires the session layer in one static call. The controller gets its protocol and dispatcher, the
 * outgoing sender reports to the controller, and the controller reports to a message logger.
 */
package network;

import app.chat.store.ChatRepository;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import handshake.HandshakeDispatcher;
import app.peer.link.NetworkMessageLogger;
import app.peer.link.OutgoingMessageSender;
import app.peer.link.PeerResolver;
import app.network2.NetworkRegistry;
import app.peer.PeerStore;
import app.session2.SessionController;
import app.session2.SessionProtocol;

public abstract class ServiceBundleFactory {

   public static ServiceBundle create(HandshakeDispatcher dispatcher, DeviceInfo deviceInfo, DeviceRegistry devices, NetworkRegistry networks, PeerStore peers, ChatRepository chats) {

      SessionProtocol protocol = new SessionProtocol();

      SessionController controller = new SessionController(protocol, dispatcher);

      OutgoingMessageSender sender = new OutgoingMessageSender(deviceInfo, chats, peers);
      sender.setListener(controller);

      controller.setListener(new NetworkMessageLogger(chats));

      // The resolver shares the sender built above, so lookups and sends go through the same
      // instance. The resolver is also what the bundle exposes as its NetworkStore.
      PeerResolver resolver = new PeerResolver(devices, networks, sender, chats);

      return new ServiceBundle(controller, resolver);
   }
}
