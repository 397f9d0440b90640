/*
 * Stand-in for the Play services type that holds the pending API request, with just the members
 * that ca calls. The rest of the client library creates the requests and hands them to ca.
 */
package com.google.android.gms.b;

public class bn {

    public interface a<R extends com.google.android.gms.common.api.f, A extends com.google.android.gms.common.api.a.c> {
        /** The request's result id, or null when it has none. */
        Integer a();

        /** The key of the client that serves the request. */
        com.google.android.gms.common.api.a.d<A> b();

        /** Detaches the request's result before it is tied to the binder's death. */
        void c();

        /** Whether the request's result is ready. */
        boolean e();

        /** Cancels the request. */
        void f();

        /** Whether the request may be dropped once it has no result id. */
        boolean g();

        /** Sets the callback that the request calls once its result has been taken. */
        void a(ca.b callback);
    }
}
