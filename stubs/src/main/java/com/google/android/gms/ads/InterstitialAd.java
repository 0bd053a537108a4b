/*
 * Stand-in for the ad service's full-screen ad. The app only declares a field of this type, so
 * it shows nothing.
 */
package com.google.android.gms.ads;

public class InterstitialAd {
}
