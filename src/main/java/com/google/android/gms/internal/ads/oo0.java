/*
 * Declares a Binder-style interface, since it extends android.os.IInterface, so an implementation
 * hands out its Binder through asBinder. Its methods take Bundles, string pairs and a boolean
 * flag, and return Bundles, lists, maps, strings, a long or an int; two of them also take an
 * s3.a_2 listener, in different argument positions.
 */
package com.google.android.gms.internal.ads;

import android.os.Bundle;
import android.os.IInterface;

import java.util.List;
import java.util.Map;

public interface oo0 extends IInterface {
    public abstract void A0(Bundle params);
    public abstract Bundle C2(Bundle data);
    public abstract List L3(String str1, String str2);
    public abstract Map Q4(String str1, String str2, boolean boolFlag);
    public abstract void R(String str);
    public abstract void S(Bundle params);
    public abstract void S4(String str1, String str2, s3.a_2 listener);
    public abstract void Y3(String str1, String str2, Bundle params);
    public abstract void Z(String str);
    public abstract void b5(String str1, String str2, Bundle params);
    public abstract long c();
    public abstract String d();
    public abstract String e();
    public abstract String g();
    public abstract void g0(Bundle params);
    public abstract String h();
    public abstract String i();
    public abstract void q2(s3.a_2 listener, String str1, String str2);
    public abstract int v(String str);
}
