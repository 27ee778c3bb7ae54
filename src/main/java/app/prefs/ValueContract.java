/*
 * Describes a setting's properties and names the local broadcast action that listeners match,
 * reading the changed setting from its key extra.
 */
package app.prefs;

import java.util.Set;

public interface ValueContract {
    boolean isSecure();

    boolean isEnabled();

    String getLabel();

    String getKey();

    int getLimit();

    int getVersion();

    Set getOptions();

    String valueUpdatedAction = ValueContract.class.getName() + ":ValueUpdated";
}
