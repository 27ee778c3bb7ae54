/*
 * Forwards engine resource lifecycle and status queries to the static natives in
 * `jni_EngineResources`. The one static method, `preinitialize`, records failures to Crashlytics
 * as non-fatal instead of throwing. `getExtraState` keeps the first native array it receives.
 */
package talkie.voice_engine.engine_resources;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class EngineResources
{
    public static void preinitialize()
    {
        // Only `Exception` is caught. Errors thrown by the native call, such as
        // `UnsatisfiedLinkError`, still propagate, and the boolean result is not looked at.
        try {
            jni_EngineResources.preinit();
        } catch (Exception e) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

            // To send Non-fatal exception event
            crashlytics.recordException(e);
        }

    }

    public boolean init()
    {
        return talkie.voice_engine.engine_resources.jni_EngineResources.init();
    }

    public void destroy()
    {
        talkie.voice_engine.engine_resources.jni_EngineResources.destroy();
    }

    public int getErrorCodeWhileInitializing()
    {
        return talkie.voice_engine.engine_resources.jni_EngineResources.getErrorCodeWhileInitializing();
    }

    public int getState()
    {
        return talkie.voice_engine.engine_resources.jni_EngineResources.getState();
    }

    private int[] extraState;

    // The native result is fetched once and cached
    public synchronized int[] getExtraState()
    {
        // A null native result is not cached, so the next call asks native code again.
        // Synchronization stops concurrent first calls from fetching twice.
        if (extraState != null)
            return extraState;
        else
            return extraState = talkie.voice_engine.engine_resources.jni_EngineResources.getExtraState();
    }
}
