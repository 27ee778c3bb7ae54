/*
 * Static native entry points behind `EngineResources`; the class is abstract and has only static
 * members, so it is never instantiated.
 */
package talkie.voice_engine.engine_resources;

public abstract class jni_EngineResources
{
    static native boolean preinit();
    static native boolean init();
    static native void destroy();

    static native int getErrorCodeWhileInitializing();
    static native int getState();
    static native int[] getExtraState();
}
