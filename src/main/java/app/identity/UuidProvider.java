/*
 * Adds a UUID getter to a LocationItem.
 */
package app.identity;

import java.util.UUID;

public interface UuidProvider extends LocationItem {

    UUID getUuid();
}
