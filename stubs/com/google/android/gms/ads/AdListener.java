/*
 * Stand-in for the Play services ads listener: onAdLoaded() is called once an ad has loaded.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }
}
