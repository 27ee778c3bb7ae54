/*
 * Read-only contract for an ad's count, tags, date, tracking and enabled flags, and version.
 */
package app.ads3;

import java.util.Date;
import java.util.Set;

public interface AdMetadata {
	int getCount();
	Set getTags();
	Date getDate();

	boolean isTracked();
	boolean isEnabled();

	int getVersion();
}
