package com.google.android.gms.b;

import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.util.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Tracks pending API requests and ties finished ones to the death of their service binder.
 */
public class ca {
	/**
	 * Passing an empty array to toArray yields a typed snapshot, so loops below can remove from
	 * the set while iterating without a ConcurrentModificationException.
	 */
	private static final bn.a<?, ?>[] EMPTY_REQUESTS = new bn.a[0];
	private final Map<com.google.android.gms.common.api.a.d<?>, com.google.android.gms.common.api.a.f> clients;

	final Set<bn.a<?, ?>> a;
	private final b removeCallback;

	private static class DeathListener implements IBinder.DeathRecipient, b {
		private final WeakReference<com.google.android.gms.common.api.n> listenerRef;
		private final WeakReference<bn.a<?, ?>> requestRef;
		private final WeakReference<IBinder> binderRef;

		private DeathListener(bn.a<?, ?> request, com.google.android.gms.common.api.n listener, IBinder binder) {
			this.listenerRef = new WeakReference<>(listener);
			this.requestRef = new WeakReference<>(request);
			this.binderRef = new WeakReference<>(binder);
		}

		// Reports the request to the listener and stops watching the binder.
		private void report() {
			// All three references are weak, so this callback never keeps the request, listener or
			// binder alive, and any of them may already be cleared here.
			bn.a request = this.requestRef.get();
			com.google.android.gms.common.api.n listener = this.listenerRef.get();
			if (!(listener == null || request == null)) {
				listener.a(request.a());
			}
			IBinder binder = this.binderRef.get();
			if (binder != null) {
				binder.unlinkToDeath(this, 0);
			}
		}

		public void binderDied() {
			report();
		}

		public void a(bn.a<?, ?> request) {
			report();
		}
	}

	interface b {
		void a(bn.a<?, ?> request);
	}

	public ca(com.google.android.gms.common.api.a.d<?> key, com.google.android.gms.common.api.a.f client) {
		// Weak keys let requests that nothing else holds drop out on their own; the synchronized
		// wrapper covers adds and removes from different threads.
		this.a = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
		this.removeCallback = new b() {
			public void a(bn.a<?, ?> request) {
				ca.this.a.remove(request);
				// No listener is attached to this manager, so this branch never runs.
				if (request.a() != null && null != null) {
					((com.google.android.gms.common.api.n) null).a(request.a());
				}
			}
		};
		this.clients = new ArrayMap<>();
		this.clients.put(key, client);
	}

	/**
	 * When request.e() is false and the binder is null or dead, the request is reported at once to
	 * the listener, if there is one (release passes none). Otherwise it is linked to binder death,
	 * and a RemoteException from linkToDeath is handled the same as a dead binder.
	 */
	private static void reportOrLinkToDeath(bn.a<?, ?> request, com.google.android.gms.common.api.n listener, IBinder binder) {
		if (request.e()) {
			request.a(new DeathListener(request, listener, binder));
		} else if (binder == null || !binder.isBinderAlive()) {
			request.a(null);
			request.f();
			if (listener != null) {
				listener.a(request.a());
			}
		} else {
			DeathListener deathListener = new DeathListener(request, listener, binder);
			request.a(deathListener);
			try {
				binder.linkToDeath(deathListener, 0);
			} catch (RemoteException e) {
				request.f();
				if (listener != null) {
					listener.a(request.a());
				}
			}
		}
	}

	/**
	 * Every tracked request loses its callback first. Those with a null a() leave the set only
	 * when g() is true.
	 */
	public void a() {
		for (bn.a request : this.a.toArray(EMPTY_REQUESTS)) {
			request.a(null);
			if (request.a() == null) {
				if (request.g()) {
					this.a.remove(request);
				}
			} else {
				request.c();
				reportOrLinkToDeath(request, null, this.clients.get(request.b()).e());
				this.a.remove(request);
			}
		}
	}

	<A extends com.google.android.gms.common.api.a.c> void a(bn.a<? extends com.google.android.gms.common.api.f, A> request) {
		this.a.add(request);
		// The shared callback removes the request from the set when it calls back.
		request.a(this.removeCallback);
	}

	/**
	 * Returns true as soon as one tracked request has e() false; an empty set gives false.
	 */
	public boolean b() {
		for (bn.a request : this.a.toArray(EMPTY_REQUESTS)) {
			if (!request.e()) {
				return true;
			}
		}
		return false;
	}
}
