package service;

import android.content.Context;

import app.net.messages.MessageRouter;
import app.network.presence.MessageNotifier;
import app.peer2.Dispatcher;
import app.prefs.ValueContract;
import app.server.ServerEvents;
import callbacks.SendScheduler;
import config.Config;
import monitor.PacketSender;
import pairing.NotifierController;

/**
 * The presence and sync side of the network: announces on every enabled network, answers and
 * tracks peers, resends values until acknowledged. start and stop run the parts built by
 * app.wiring2.ServiceFactory in order; the router is handed to the session's servers by whoever
 * sets the session's handlers.
 */
public class WifiSyncComponent {
    private final Context context;
    private final SendScheduler sendScheduler;
    private final MessageNotifier messageNotifier;
    private final Dispatcher dispatcher;
    private final PacketSender sender;
    private final ValueContract contract;
    private final Config config;
    private final ServerEvents events;
    private final NotifierController notifierController;
    private final MessageRouter router;

    public WifiSyncComponent(Context context, SendScheduler sendScheduler, MessageNotifier messageNotifier,
                             Dispatcher dispatcher, PacketSender sender, ValueContract contract, Config config,
                             ServerEvents events, NotifierController notifierController, MessageRouter router) {
        this.context = context;
        this.sendScheduler = sendScheduler;
        this.messageNotifier = messageNotifier;
        this.dispatcher = dispatcher;
        this.sender = sender;
        this.contract = contract;
        this.config = config;
        this.events = events;
        this.notifierController = notifierController;
        this.router = router;
    }

    public MessageRouter getRouter() {
        return router;
    }

    /**
     * Announces go to the configured UDP port (the one the session's servers bind) with this
     * device's priority.
     */
    public void start() {
        notifierController.start();
        sender.open();
        dispatcher.register();
        messageNotifier.start();
        sendScheduler.start(config.getPriority(), contract.getLimit(), 0, contract.isEnabled());
    }

    public void stop() {
        sendScheduler.stop();
        messageNotifier.stop();
        dispatcher.unregister();
        sender.close();
        notifierController.stop();
    }
}
