/*
 * Keeps one ContextCallback in a static field that BaseApplication.onCreate assigns.
 */
package app.common;

import app.services.ContextCallback;

public abstract class ContextCallbackHolder {
    public static ContextCallback appServices;
}
