/*
 * Holds one cached device: id and handle are fixed at construction, while the name can change
 * through the package-private setName.
 */
package app.devices2;

class DeviceEntry implements DeviceInfo {
    private final long id;
    private final long handle;
    private String name;

    public DeviceEntry(long id, long handle, String name) {
        this.id = id;
        this.handle = handle;
        this.name = name;
    }

    public synchronized long getId() {
        return this.id;
    }

    public synchronized String getName() {
        return this.name;
    }

    /**
     * Not synchronized, because handle is final.
     */
    public long getHandle() {
        return this.handle;
    }

    synchronized void setName(String name) {
        this.name = name;
    }
}
