/*
 * Drives ca as its client-library caller would, with fake requests that have a fixed id, readiness
 * and droppability. Requests are added with a(request), and b() and the tracked set a are checked.
 * a() releases the requests against a fake binder that records which death recipients were linked
 * and unlinked. Each ca gets the shared key and a binder supplier; the last test supplies null.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;

import com.google.android.gms.common.api.a;
import com.google.android.gms.common.api.f;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Acts as ca's caller in the client library, with its own requests, client and key. */
@RunWith(RobolectricTestRunner.class)
public class caTest {
    /**
     * The same key is passed to each ca and returned by every Request's b().
     */
    private final a.d<a.f> key = new a.d<a.f>() {
    };
    private final ServiceBinder binder = new ServiceBinder();
    private final ca tracker = new ca(key, () -> binder);

    /**
     * Keeps only the most recent recipient linked or unlinked, so with several requests tied to
     * the binder, linked shows the last one.
     */
    static class ServiceBinder extends Binder {
        IBinder.DeathRecipient linked;
        IBinder.DeathRecipient unlinked;

        @Override
        public void linkToDeath(IBinder.DeathRecipient recipient, int flags) {
            linked = recipient;
        }

        @Override
        public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
            unlinked = recipient;
            return true;
        }
    }

    /**
     * c() and f() do nothing, and callback holds whatever ca last set, null included.
     */
    class Request implements bn.a<f, a.f> {
        final Integer id;
        final boolean ready;
        final boolean droppable;
        ca.b callback;

        Request(Integer id, boolean ready, boolean droppable) {
            this.id = id;
            this.ready = ready;
            this.droppable = droppable;
        }

        public Integer a() {
            return id;
        }

        public a.d<a.f> b() {
            return key;
        }

        public void c() {
        }

        public boolean e() {
            return ready;
        }

        public void f() {
        }

        public boolean g() {
            return droppable;
        }

        public void a(ca.b callback) {
            this.callback = callback;
        }
    }

    @Test
    public void tracksRequestsUntilTheyCallBack() {
        assertFalse(tracker.b());
        Request ready = new Request(1, true, false);
        Request pending = new Request(2, false, false);
        tracker.a(ready);
        tracker.a(pending);
        assertTrue(tracker.b());

        // Calling the shared callback with the pending request removes it from ca.a, and b() is
        // expected to turn false once no unready request is left.
        pending.callback.a(pending);
        assertEquals(new HashSet<>(Arrays.asList(ready)), tracker.a);
        assertFalse(tracker.b());
        assertSame(ready.callback, pending.callback);
    }

    @Test
    public void releaseTiesRequestsWithIdsToTheBinder() {
        Request droppable = new Request(null, false, true);
        Request kept = new Request(null, false, false);
        Request ready = new Request(1, true, false);
        Request pending = new Request(2, false, false);
        for (Request request : Arrays.asList(droppable, kept, ready, pending)) {
            tracker.a(request);
        }

        tracker.a();

        // After release, the droppable id-less request is gone. The other id-less one stays, with
        // its callback cleared. Each request with an id leaves the set holding a callback that is
        // a death recipient tied to the binder, and taking the ready one's result unlinks it.
        assertEquals(new HashSet<>(Arrays.asList(kept)), tracker.a);
        assertNull(droppable.callback);
        assertNull(kept.callback);
        assertSame(pending.callback, binder.linked);
        assertNotNull(ready.callback);
        ready.callback.a(ready);
        assertSame(ready.callback, binder.unlinked);
    }

    @Test
    public void releaseWithoutALiveBinderStillDropsEveryRequest() {
        // With a null binder, release still empties the set and clears each callback, whether or
        // not the request has an id.
        ca unbound = new ca(key, () -> null);
        Request first = new Request(1, false, false);
        Request second = new Request(2, false, false);
        unbound.a(first);
        unbound.a(second);

        unbound.a();

        assertTrue(unbound.a.isEmpty());
        assertNull(first.callback);
        assertNull(second.callback);
    }
}
