package com.google.android.gms.ads;

/**
 * Stand-in for the ad event listener of the ads service (not rebuilt); the stand-in AdView never calls it.
 */
public abstract class AdListener {
}
