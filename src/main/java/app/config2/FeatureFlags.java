/*
 * A single process-wide boolean switch that any code can read or change.
 */
package app.config2;

public abstract class FeatureFlags {

    public static boolean enabled;
}
