/*
 * Contract for building a ServiceState for a plain Android service or a PrimaryService, and for
 * tearing the primary one down.
 */
package servicelauncher;

import android.app.Service;

import talkie.core.service_launcher.services.PrimaryService;
import talkie.core.service_launcher.services.ServiceState;

public interface ServiceFactory {
    ServiceState createService(Service service);
    ServiceState createPrimaryService(PrimaryService service);

    void destroyPrimary(PrimaryService state);
}
