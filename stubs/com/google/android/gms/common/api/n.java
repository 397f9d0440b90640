/*
 * Stand-in for the Play services listener that is told the ids of results released from a request.
 */
package com.google.android.gms.common.api;

public interface n {
    void a(Integer resultId);
}
