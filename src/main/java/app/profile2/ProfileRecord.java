/*
 * Plain mutable record of update time, online and avatar-broken flags, and a version.
 */
package app.profile2;

import org.joda.time.DateTime;

public class ProfileRecord {
    public DateTime updatedAt;
    public boolean online;
    public boolean avatarBroken;
    public int version;
}
