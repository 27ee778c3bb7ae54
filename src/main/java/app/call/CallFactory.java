/*
 * Builds the object graph for voice calls and returns it as a CallSessionHandle. create assembles
 * the audio side (focus manager, router and voice session). It passes the voice session and the
 * app.call2 CallManager to createEngine to get the call handler. It then wraps that handler in the
 * packet parser, the transaction notifier and the audio settings controller. Every component
 * createEngine builds receives the same CallFacade, and all its request consumers share one
 * DefaultRequestHandler, so they work on one call context.
 */
package app.call;

import android.content.Context;
import android.media.AudioManager;

import app.call.state.CallHandler;
import app.call2.CallFacade;
import app.call2.CallManager;
import app.connection.RequestTracker;
import app.connection.SessionManager;
import app.connection.SessionRegistry;
import app.devices2.DeviceInfo;
import app.devices2.DeviceRegistry;
import app.handler.HandlerProvider;
import app.handler.RequestHandler;
import app.peer.PeerStore;
import app.prefs.ValueContract;
import app.request.DefaultRequestHandler;
import app.transfer6.TransferFactory;
import app.transfer6.TransferNotifier;
import app.voicechat.service.AudioSettingsController;
import app.voicechat.service.NewTransactionNotifier;
import app.voicechat.service.PacketParser;
import app.audio.AudioRouterImpl;
import audio.AudioRouter;
import audio.AudioSessionController;
import audio.VoiceSession;
import engine.AudioFocusManager;
import engine.VoiceEngineStandIn;
import call.session.ConnectionAcceptor;
import call.session.ConnectionStateHandler;
import handshake.HandshakeDispatcher;

public abstract class CallFactory {

    public static CallSessionHandle create(Context context, DeviceInfo device, PeerStore peerStore, HandshakeDispatcher dispatcher, DeviceRegistry deviceRegistry, ValueContract preferences) {
        // The native-backed focus manager is used only when VoiceSession reports the native engine
        // as loaded; otherwise the VoiceEngineStandIn subtype is used, so callers get an
        // AudioFocusManager either way.
        AudioFocusManager focusManager = VoiceSession.nativeEngineLoaded ? new AudioFocusManager(context) : new VoiceEngineStandIn(context);
        AudioManager manager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        AudioRouter r2 = new AudioRouter(manager);
        VoiceSession voiceSession = new VoiceSession(focusManager, r2);
        CallManager callmanager = new CallManager(context);
        CallHandler callHandler = createEngine(callmanager, voiceSession, peerStore, dispatcher, device);

        PacketParser packetParser = new PacketParser(callHandler);
        NewTransactionNotifier notifier = new NewTransactionNotifier(context, deviceRegistry, peerStore, callmanager, callHandler);

        AudioRouterImpl r = new AudioRouterImpl(voiceSession, context);

        AudioSettingsController session = new AudioSettingsController(context, preferences, voiceSession, r, packetParser, callmanager, callHandler, notifier);
        // Two classes named CallManager meet here: the app.call2 one built above holds call
        // records, and this app.call wrapper exposes those records, together with the call handler
        // and the router, through CallManagerApi.
        app.call.CallManager mgr = new app.call.CallManager(callmanager, callHandler, r);

        return new CallSessionHandle(session, mgr);
    }

    /**
     * Needs only a call manager and an AudioSessionController; create passes its VoiceSession as
     * that controller. The request handler, both session registries and the transfer factory all
     * share that one controller.
     */
    public static CallHandler createEngine(CallManager cm, AudioSessionController controller, PeerStore peerStore, HandshakeDispatcher dispatcher, DeviceInfo device) {
        CallFacade callCtx = new CallFacade(cm);
        DefaultRequestHandler handler = new DefaultRequestHandler(controller);
        app.handshake.SessionRegistry registry = new app.handshake.SessionRegistry(callCtx, handler, controller);
        app.handshake.OutgoingRequestController outgoingRequestController = new app.handshake.OutgoingRequestController(callCtx, peerStore, registry, dispatcher);

        RequestTracker requestTracker = new RequestTracker(callCtx, device);
        SessionRegistry voiceSessions = new SessionRegistry(handler, requestTracker, controller);

        SessionManager voiceManager = new SessionManager(voiceSessions);
        TransferNotifier transferNotifier = new TransferNotifier(callCtx, handler);

        TransferFactory factory = new TransferFactory(transferNotifier, controller);
        ConnectionStateHandler stateHandler = new ConnectionStateHandler(callCtx);
        ConnectionAcceptor acceptor = new ConnectionAcceptor(dispatcher, stateHandler);

        RequestHandler requestHandler = new RequestHandler(callCtx, handler);
        HandlerProvider provider = new HandlerProvider(requestHandler);

        return new CallHandler(callCtx, outgoingRequestController, voiceManager, factory, acceptor, provider, handler);
    }

}
