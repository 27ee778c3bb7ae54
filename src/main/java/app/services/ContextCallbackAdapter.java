/*
 * Adapts a ResourceCache to ContextCallback. When the context is ready it calls prepare on the
 * cache and does not use the context itself.
 */
package app.services;

import android.content.Context;

import app.cache.ResourceCache;

public class ContextCallbackAdapter implements ContextCallback {
    private final ResourceCache delegate;

    public ContextCallbackAdapter(ResourceCache delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onContextReady(Context context) {
        this.delegate.prepare();
    }
}
