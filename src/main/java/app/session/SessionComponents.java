/*
 * A mutable holder that bundles four collaborators of a session in public fields.
 */
package app.session;

import app.banner.AdSlot;
import app.share2.ConfigOptions;
import app.share2.SessionTracker;

// Components held by a Session.
public class SessionComponents {
    public ConfigOptions transferState;
    public SessionTracker connection;
    public AdSlot fileIndex;
    public ApkShareListener sessionEvents;
}
