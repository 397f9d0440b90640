/*
 * Stand-in for the Play services ads listener, under the shortened names the app calls:
 * a() is called once an ad has loaded.
 */
package com.google.android.gms.ads;

public class AdListener {

    public void a() {
    }
}
