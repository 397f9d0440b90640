/*
 * Stand-in for the Play services result type: a request's result.
 */
package com.google.android.gms.common.api;

public interface f {
}
