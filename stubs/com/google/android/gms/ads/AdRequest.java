/*
 * Stand-in for the Play services ads request: it carries nothing, as the stand-in ads load nothing.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
