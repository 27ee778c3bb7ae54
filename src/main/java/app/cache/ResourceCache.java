/*
 * Contract for handing out per-owner session handles or bundles, releasing or evicting them, and
 * pausing sessions.
 */
package app.cache;

import app.connection3.SessionBundle;
import app.connection3.SessionHandle;

public interface ResourceCache {
    SessionHandle acquire(Object owner);
    void release(Object owner);
    void evict(Object owner);
    void pause();
    SessionBundle acquireDirect(Object owner);
    void prepare();
}
