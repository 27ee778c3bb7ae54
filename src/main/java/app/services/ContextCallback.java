/*
 * Single-method callback that receives an Android Context once one is ready.
 */
package app.services;

import android.content.Context;

public interface ContextCallback {
    void onContextReady(Context context);
}
