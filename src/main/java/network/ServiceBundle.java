/*
 * Immutable pair of a session controller and a network store, which ServiceBundleFactory hands out
 * together.
 */
package network;

import app.session2.SessionController;

public class ServiceBundle {

   private final SessionController service;
   private final NetworkStore store;

   public ServiceBundle(SessionController service, NetworkStore store) {

      this.service = service;
      this.store = store;
   }

   public SessionController getService() {
      return service;
   }

   public NetworkStore getStore() {
      return store;
   }

}
