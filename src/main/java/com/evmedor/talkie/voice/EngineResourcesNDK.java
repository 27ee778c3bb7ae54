/*
 * Loads the VoiceEngine native library when the class is first used and forwards each public
 * method to a static native counterpart. preinit prints and swallows any Exception from its call
 * and drops the native boolean result.
 */
package com.evmedor.talkie.voice;

class EngineResourcesNDK {
    
    
    static {
        System.loadLibrary("VoiceEngine");
    }

    public static void preinit() {
    	try {
            _preinit();
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
    }
    private static native boolean _preinit();

    public boolean init() {
        return _init();
    }
    private static native boolean _init();

    public void destroy() {
        _destroy();
    }
    private static native void _destroy();
    
    public int[] getState() {
        return _getState();
    }
    private static native int[] _getState();
}
