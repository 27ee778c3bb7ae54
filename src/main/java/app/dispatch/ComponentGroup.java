/*
 * Drives a list of CallSession objects through their lifecycle as a group: showing starts them
 * all, hiding stops them, and the pause, resume, destroy and release calls reach every session.
 * setComponents must run first, because the other lifecycle calls iterate the list it creates.
 */
package app.dispatch;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import app.session3.CallSession;

public class ComponentGroup {
    private List components;
    private boolean started;

    public ComponentGroup() {
        this.started = false;
    }

    /**
     * The started flag is checked and flipped under the lock, so repeated onShown calls start the
     * sessions only once; the loop itself runs outside the lock.
     */
    private void startAll() {
        synchronized(this) {
            if(this.started) {
                return;
            }

            this.started = true;
        }

        Iterator iterator = this.components.iterator();

        while(iterator.hasNext()) {
            ((CallSession)iterator.next()).start();
        }

    }

    private void stopAll() {
        synchronized(this) {
            if(!this.started) {
                return;
            }

            this.started = false;
        }

        Iterator iterator = this.components.iterator();

        while(iterator.hasNext()) {
            ((CallSession)iterator.next()).stop();
        }

    }

    public synchronized void pauseAll() {
        // Pause and release walk the list backwards, last session first; resume and destroy walk
        // it in order.
        for(int i = this.components.size() - 1; i >= 0; --i) {
            ((CallSession)this.components.get(i)).pause();
        }

    }

    public synchronized void resumeAll() {
        Iterator iterator = this.components.iterator();

        while(iterator.hasNext()) {
            ((CallSession)iterator.next()).resume();
        }

    }

    public void onFocusChanged(boolean hasFocus) {
    }

    public synchronized void setComponents(Collection components) {
        // Copies the collection, so later changes by the caller do not reach the group.
        this.components = new LinkedList(components);
    }

    public void onShown(boolean shown) {
        this.startAll();
    }

    public synchronized void destroyAll() {
        Iterator iterator = this.components.iterator();

        while(iterator.hasNext()) {
            ((CallSession)iterator.next()).destroy();
        }

    }

    public void onHidden(boolean hidden) {
        this.stopAll();
    }

    public synchronized void releaseAll() {
        for(int i = this.components.size() - 1; i >= 0; --i) {
            ((CallSession)this.components.get(i)).release();
        }

    }
}
