/*
 * Delivers activity lifecycle events to Callbacks through one of two delegates, chosen once by SDK
 * level in a static initializer. On API 14 and above, register wraps each callback in
 * ForwardingCallbacks and registers it with the Application, so the platform makes the calls, and
 * getCallbacks returns null. Below API 14, register only adds the callback to a shared
 * CallbackList, which implements Callbacks itself and passes each event on to every listener. That
 * list dispatches only when its own methods are invoked, so host code must get it through
 * getCallbacks and call it for each lifecycle event.
 */
package com.garlavo.engine.application.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

import java.util.ArrayList;

public final class ActivityLifecycle {

	public static interface Callbacks {

		public void onCreated(Activity activity, Bundle savedInstanceState);

		public void onStarted(Activity activity);

		public void onResumed(Activity activity);

		public void onPaused(Activity activity);

		public void onStopped(Activity activity);

		public void onSaveInstanceState(Activity activity, Bundle outState);

		public void onDestroyed(Activity activity);
	}

	/**
	 * Fans each event out to every registered listener in the order they were added; a listener
	 * added twice is called twice.
	 */
	public static final class CallbackList implements Callbacks {
		/**
		 * Every read and write is synchronized on the list itself, so registration and dispatch
		 * can happen on different threads.
		 */
		private final ArrayList<Callbacks> listeners = new ArrayList<Callbacks>();

		CallbackList() {
		}

		void addListener(Callbacks callback) {
			synchronized (listeners) {
				listeners.add(callback);
			}
		}

		/**
		 * Copies the listeners under the lock and then dispatches outside it, so a callback that
		 * adds a listener neither deadlocks nor breaks the loop in progress; returns null when the
		 * list is empty so dispatch does nothing.
		 */
		private Object[] snapshot() {
			synchronized (listeners) {
				return listeners.size() > 0 ? listeners.toArray() : null;
			}
		}

		@Override
		public void onCreated(Activity activity, Bundle savedInstanceState) {
			// Each dispatch method follows the same pattern: take a snapshot, then call the
			// matching method on every listener in that copy.
			Object[] array = snapshot();
			if (array != null) {
				for (Object item : array) {
					((Callbacks) item).onCreated(activity, savedInstanceState);
				}
			}
		}

		@Override
		public void onStarted(Activity activity) {
			Object[] array = snapshot();
			if (array != null) {
				for (Object item : array) {
					((Callbacks) item).onStarted(activity);
				}
			}
		}

		@Override
		public void onResumed(Activity activity) {
			Object[] array = snapshot();
			if (array != null) {
				for (Object item : array) {
					((Callbacks) item).onResumed(activity);
				}
			}
		}

		@Override
		public void onPaused(Activity activity) {
			Object[] array = snapshot();
			if (array != null) {
				for (Object item : array) {
					((Callbacks) item).onPaused(activity);
				}
			}
		}

		@Override
		public void onStopped(Activity activity) {
			Object[] array = snapshot();
			if (array != null) {
				for (Object item : array) {
					((Callbacks) item).onStopped(activity);
				}
			}
		}

		@Override
		public void onSaveInstanceState(Activity activity, Bundle outState) {
			Object[] array = snapshot();
			if (array != null) {
				for (Object item : array) {
					((Callbacks) item).onSaveInstanceState(activity, outState);
				}
			}
		}

		@Override
		public void onDestroyed(Activity activity) {
			Object[] array = snapshot();
			if (array != null) {
				for (Object item : array) {
					((Callbacks) item).onDestroyed(activity);
				}
			}
		}
	}

	/**
	 * Assigned once, when the class is initialised, and then used for every call to getCallbacks
	 * and register.
	 */
	static Delegate impl;

	static {
		final int sdk = Build.VERSION.SDK_INT;
		// API level 14 is where Application.registerActivityLifecycleCallbacks first appeared, so
		// older platforms need the manual list.
		if (sdk >= 14) {
			impl = new Api14Delegate();
		} else {
			impl = new LegacyDelegate();
		}
	}

	static interface Delegate {
		public CallbackList getCallbackList();

		public void register(Application app, Callbacks callback);
	}

	/**
	 * Keeps a single CallbackList for the whole process; register does not use the Application
	 * argument.
	 */
	static class LegacyDelegate implements Delegate {
		private final CallbackList callbacks = new CallbackList();

		LegacyDelegate() {
		}

		@Override
		public CallbackList getCallbackList() {
			return callbacks;
		}

		@Override
		public void register(Application app, Callbacks callback) {
			callbacks.addListener(callback);
		}
	}

	@TargetApi(14)
	static class Api14Delegate implements Delegate {
		Api14Delegate() {
		}

		@Override
		public CallbackList getCallbackList() {
			// Returns null here, because the platform dispatches events through the wrappers that
			// register adds.
			return null;
		}

		/**
		 * Adapts the platform callback interface to Callbacks by passing each activity event on
		 * unchanged.
		 */
		static class ForwardingCallbacks implements
				android.app.Application.ActivityLifecycleCallbacks {

			private final Callbacks delegate;

			ForwardingCallbacks(Callbacks delegate) {
				this.delegate = delegate;
			}

			@Override
			public void onActivityCreated(Activity activity,
					Bundle savedInstanceState) {
				delegate.onCreated(activity, savedInstanceState);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				delegate.onStarted(activity);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				delegate.onResumed(activity);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				delegate.onPaused(activity);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				delegate.onStopped(activity);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity,
					Bundle outState) {
				delegate.onSaveInstanceState(activity, outState);
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				delegate.onDestroyed(activity);
			}

			/**
			 * Two wrappers are equal when they wrap the very same Callbacks instance; hashCode
			 * comes from the delegate, so equal wrappers always share a hash.
			 */
			@Override
			public boolean equals(Object o) {
				return this == o
						|| ((o instanceof ForwardingCallbacks) && ((ForwardingCallbacks) o).delegate == this.delegate);
			}

			@Override
			public int hashCode() {
				return delegate.hashCode();
			}
		}

		@Override
		public void register(Application app, Callbacks callback) {
			// A null callback is skipped, and each accepted call registers a new wrapper with the
			// Application.
			if (callback != null) {
				app.registerActivityLifecycleCallbacks(new ForwardingCallbacks(
						callback));
			}
		}
	}

	/**
	 * Returns the shared list below API 14 and null from API 14 on, so callers must check for
	 * null.
	 */
	public static Callbacks getCallbacks() {
		return impl.getCallbackList();
	}

	public static void register(Application app, Callbacks callback) {
		impl.register(app, callback);
	}
}
