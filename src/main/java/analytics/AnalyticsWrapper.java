/*
 * Thin facade over an h2_2 instance: each instance method forwards its arguments unchanged to one
 * delegate method and returns that method's result, so callers depend only on this class's
 * signatures. The static create builds an h2_2 through h2_2.g with the given context, ids and
 * bundle, and returns the result of calling x on it. No state is kept apart from the delegate, so
 * the delegate decides what every call does.
 */
package analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import measurement.AppEventCallback;

import com.google.android.gms.internal.measurement.h2_2;

import java.util.List;
import java.util.Map;

public class AnalyticsWrapper {
    /**
     * Adds nothing to AppEventCallback, so listeners passed to registerListener can be typed
     * against this class alone.
     */
    public interface AppEventListener extends AppEventCallback{}
    private final h2_2 delegate;
    public AnalyticsWrapper(h2_2 delegate){
        this.delegate = delegate;
    }
    /**
     * The wrapper comes from the h2_2 chain rather than from the public constructor, so the caller
     * never handles the delegate directly.
     */
    public static AnalyticsWrapper create(Context context, String appInstanceId, String appId, String gmpAppId, Bundle params){
        return h2_2.g(context,appInstanceId,appId,gmpAppId,params).x();
    }

    public void setUserId(String uid){
        delegate.A(uid);
    }

    public void logEvent(String event,String eventName,Bundle params){
        delegate.t(event,eventName,params);
    }

    public void clearConditionalUserProperty(String name){
        delegate.D(name);
    }

    public long getTimestamp(){
        return delegate.b();
    }

    public String getAppInstanceId(){
        return delegate.G();
    }

    public String getAppId(){
        return delegate.H();
    }

    public List getConditionalUserProperties(String origin,String prefix){
        return delegate.h(origin,prefix);
    }

    public String getCurrentScreenName(){
        return delegate.I();
    }

    public String getCurrentScreenClass(){
        return delegate.J();
    }

    public String getGmpAppId(){
        return delegate.K();
    }

    public int getMaxUserProperties(String origin){
        return delegate.a(origin);
    }

    public Map getUserProperties(String origin,String prefix,boolean includeInternal){
        return delegate.i(origin,prefix,includeInternal);
    }

    public void setConditionalUserProperty(String origin, String name, Bundle properties){
        delegate.B(origin,name,properties);
    }

    /**
     * Shares delegate.c with retrieveConsent; the only differences are the false flag here against
     * true there, and that this method discards the returned Bundle.
     */
    public void setDefaultEventParameters(Bundle params){
        delegate.c(params,false);
    }

    public Bundle retrieveConsent(Bundle params){
        return delegate.c(params,true);
    }

    public void registerListener(AppEventListener listener){
        delegate.m(listener);
    }

    public void setConsent(Bundle params){
        delegate.l(params);
    }

    public void applyDefaultParameters(Bundle params){
        delegate.z(params);
    }

    public void setCurrentScreen(Activity activity,String screenName,String screenClass){
        delegate.k(activity,screenName,screenClass);
    }

    /**
     * Always passes true as the fourth argument to delegate.v, so callers cannot choose another
     * value through this wrapper.
     */
    public void setUserProperty(String origin, String name, Object value){
        delegate.v(origin,name,value,true);
    }
}
