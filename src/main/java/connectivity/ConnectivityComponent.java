package connectivity;

import app.session3.CallSession;
import app.session3.Transport;
import settings.ConnectivitySettings;

/**
 * Ties the watcher to the session lifecycle. Start and stop are passed through, and the settings
 * act as the protocol.
 */
public class ConnectivityComponent extends CallSession {
   private final ConnectivitySettings settings;
   private final ConnectivityWatcher service;

   public ConnectivityComponent(ConnectivitySettings settings, ConnectivityWatcher service) {
      this.settings = settings;
      this.service = service;
   }

   @Override
   public Transport getProtocol() {
      return this.settings;
   }

   @Override
   public void start() {
      this.service.start();
   }

   @Override
   public void stop() {
      this.service.stop();
   }
}
