/*
 * Runs a multicast listener thread on one port and an accepting listener thread on another, and
 * reports their lifecycle, packets and accepted sockets to one Listener. start launches the
 * multicast thread; when it is ready the acceptor starts, and when that is ready startListening
 * wires packets and sockets through. The connector and acceptor fields mark which parts are live,
 * and the stop and failure handlers clear them. Every method synchronizes on the host, so
 * callbacks and public calls never change these fields at the same time.
 */
package app.net;

import android.content.Context;

import app.net.listen.ListenerThread;
import app.net.listen.MulticastListenerThread;
import app.network2.NetworkRegistry;

import java.io.DataInputStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class ServerHost {
	private final Context context;
	private final NetworkRegistry config;
	private ListenerThread acceptor;
	private MulticastListenerThread connector;
	private ClientStatus clientStatus = new ClientStatus();
	private ServerStatus serverStatus = new ServerStatus();
	private Listener listener;

	public interface Listener {
		void onStart(ServerHost connection, ClientStatus clientStatus, ServerStatus serverStatus);

		void onAccept(ServerHost connection, Socket s);

		void onPacket(ServerHost connection, DataInputStream is, InetAddress address, DatagramSocket socket);

		void onStop(ServerHost connection);

		void onRestart(ServerHost connection, ClientStatus clientStatus, ServerStatus serverStatus);
	}


	public ServerHost(Context context, NetworkRegistry config) {
		this.context = context;
		this.config = config;
	}

	/**
	 * Runs when the acceptor fails to start. It drops the acceptor and stops the multicast thread;
	 * once that thread stops, restartConnector clears it and calls onStart again.
	 */
	private synchronized void onConnectorStopped() {
		this.acceptor = null;
		connector.stopListening(new MulticastListenerThread.StoppedCallback() {
			@Override
			public void onStopped(MulticastListenerThread thread) {
				restartConnector();
			}
		});
	}

	/**
	 * Both parts are ready at this point. It calls onRestart with the current statuses, then
	 * routes multicast packets and accepted sockets to the Listener.
	 */
	private synchronized void startListening() {
		listener.onRestart(ServerHost.this, clientStatus, serverStatus);
		connector.setPacketListener(new MulticastListenerThread.PacketListener() {
			@Override
			public void onPacket(MulticastListenerThread thread, DataInputStream is, InetAddress address, DatagramSocket socket) {
				listener.onPacket(ServerHost.this, is, address, socket);
			}
		});
		acceptor.setConnectionListener(new ListenerThread.ConnectionListener() {
			@Override
			public void onAccept(ListenerThread thread, Socket s) {
				listener.onAccept(ServerHost.this, s);
			}

			@Override
			public void onAcceptError(ListenerThread thread) {
			}
		});
	}

	/**
	 * Each stop handler clears its own field and calls onStop only if the other part is already
	 * gone, so when both were running only the later stop callback calls it.
	 */
	private synchronized void onAcceptorStopped() {
		acceptor = null;
		if (connector == null) {
			listener.onStop(ServerHost.this);
		}
	}

	private synchronized void onAcceptorReady() {
		acceptor.startListening(new ListenerThread.ReadyCallback() {
			@Override
			public void onFailed(ListenerThread thread) {
				onConnectorStopped();
			}

			@Override
			public void onReady(ListenerThread thread) {
				startListening();
			}
		});
	}

	/**
	 * A multicast start failure drops both parts before the acceptor ever starts and calls
	 * onStart, which leaves start free to be called again.
	 */
	private synchronized void onConnectorFailed() {
		connector = null;
		acceptor = null;
		listener.onStart(ServerHost.this, clientStatus, serverStatus);
	}

	private synchronized void onConnectorClosed() {
		connector = null;
		if (acceptor == null) {
			listener.onStop(ServerHost.this);
		}
	}

	private synchronized void restartConnector() {
		connector = null;
		listener.onStart(ServerHost.this, clientStatus, serverStatus);
	}

	public synchronized ServerStatus getServerStatus() {
		return serverStatus;
	}

	public synchronized ClientStatus getClientStatus() {
		return clientStatus;
	}

	public synchronized void setListener(Listener l) {
		this.listener = l;
	}

	/**
	 * Returns false while either part still exists. From here on the getters return the threads'
	 * own status objects. For example, start(5000, 5001) gives 5000 to the multicast thread and
	 * 5001 to the acceptor.
	 */
	public synchronized boolean start(int port, int acceptPort) {
		if (connector == null && acceptor == null) {
			connector = new MulticastListenerThread(port, context, config);
			acceptor = new ListenerThread(acceptPort);
			clientStatus = connector.getStatus();
			serverStatus = acceptor.getStatus();
			connector.startListening(new MulticastListenerThread.LifecycleListener() {
				@Override
				public void onReady(MulticastListenerThread thread) {
					onAcceptorReady();
				}

				@Override
				public void onFailed(MulticastListenerThread thread, int errorCode) {
					onConnectorFailed();
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Asks each live part to stop and returns true. The fields are only cleared in the stop
	 * callbacks, so start keeps returning false until both callbacks have run.
	 */
	public synchronized boolean stop() {
		if (acceptor != null || connector != null) {
			if (acceptor != null) {
				acceptor.stopListening(new ListenerThread.StoppedCallback() {
					@Override
					public void onStopped(ListenerThread thread) {
						onAcceptorStopped();
					}
				});
			}
			if (connector != null) {
				connector.stopListening(new MulticastListenerThread.StoppedCallback() {
					@Override
					public void onStopped(MulticastListenerThread thread) {
						onConnectorClosed();
					}
				});
			}
			return true;
		}
		return false;
	}
}
