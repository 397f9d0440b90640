/*
 * Stand-in for the Play services API type, with just the nested types that ca uses. The rest of the
 * client library creates the clients and their keys and hands them to ca.
 */
package com.google.android.gms.common.api;

import android.os.IBinder;

public class a {

    /** Base type of the API clients. */
    public interface c {
    }

    /** The key under which a client is kept. */
    public interface d<C extends c> {
    }

    /** A connected client. */
    public interface f extends c {
        /** The binder of the client's service. */
        IBinder e();
    }
}
