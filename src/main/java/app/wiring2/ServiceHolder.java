/*
 * Wraps the WifiSyncComponent built by ServiceFactory.create and returns it from getService.
 */
package app.wiring2;

import service.WifiSyncComponent;

public class ServiceHolder{

    private final WifiSyncComponent service;

    public ServiceHolder(WifiSyncComponent service){
        this.service = service;
    }

    public WifiSyncComponent getService(){
        return service;
    }

}
