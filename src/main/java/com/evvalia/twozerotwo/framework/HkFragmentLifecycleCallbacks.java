/*
 * A single shared FragmentLifecycleCallbacks that fans each fragment lifecycle event out to
 * listeners stored under string keys. The instance from get() is registered with a
 * FragmentManager, and other code adds or removes keyed listeners through it. Every override walks
 * the current key set and forwards its arguments unchanged to each stored listener. Listeners are
 * called in HashMap iteration order, not in the order they were added.
 */
package com.evvalia.twozerotwo.framework;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Set;

public class HkFragmentLifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
	
	/**
	 * Raw map from key to listener. addFragmentLifecycleCallbacks is the only writer, so the casts
	 * in each dispatch method hold.
	 */
	private HashMap callbacks = new HashMap();
	
	/**
	 * Created eagerly when the class loads. The private constructor leaves get() as the only way
	 * to reach it.
	 */
	private static HkFragmentLifecycleCallbacks instance = new HkFragmentLifecycleCallbacks();
	
	private HkFragmentLifecycleCallbacks() {
		
	}
	
	public static HkFragmentLifecycleCallbacks get() {
		return instance;
	}
	
	public synchronized void addFragmentLifecycleCallbacks(String key, FragmentManager.FragmentLifecycleCallbacks fragmentLifecycleCallbacks) {
		// A key already present is kept. A second add under the same key is ignored, so swapping a
		// listener requires removing its key first.
		FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
		if (callbacks == null) {
			this.callbacks.put(key, fragmentLifecycleCallbacks);
		}
	}
	
	public synchronized void removeFragmentLifecycleCallbacks(String key) {
		// Removing a key that was never added leaves the map unchanged.
		this.callbacks.remove(key);
	}
	
	@Override
	public void onFragmentAttached(FragmentManager fragmentManager, Fragment fragment, Context context) {
		// Each dispatch method looks up every key again and calls that listener with exactly the
		// arguments FragmentManager supplied.
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// Each listener receives the Context the fragment is attaching to.
				callbacks.onFragmentAttached(fragmentManager, fragment, context);
			}
		}
	}
	
	@Override
	public void onFragmentCreated(FragmentManager fragmentManager, Fragment fragment, Bundle bundle) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// The Bundle is the fragment's saved state, and it is null on a first creation.
				callbacks.onFragmentCreated(fragmentManager, fragment, bundle);
			}
		}
	}
	
	@Override
	public void onFragmentDestroyed(FragmentManager fragmentManager, Fragment fragment) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// Forwarded to every listener still registered at this point. A listener that must
				// see its fragment's destruction has to stay registered until then.
				callbacks.onFragmentDestroyed(fragmentManager, fragment);
			}
		}
	}
	
	@Override
	public void onFragmentDetached(FragmentManager fragmentManager, Fragment fragment) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// The last event a fragment produces here, so listeners can drop any per-fragment
				// state they hold.
				callbacks.onFragmentDetached(fragmentManager, fragment);
			}
		}
	}
	
	@Override
	public void onFragmentPaused(FragmentManager fragmentManager, Fragment fragment) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				callbacks.onFragmentPaused(fragmentManager, fragment);
			}
		}
	}
	
	@Override
	public void onFragmentPreAttached(FragmentManager fragmentManager, Fragment fragment, Context context) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// Fires before onFragmentAttached, with the same Context.
				callbacks.onFragmentPreAttached(fragmentManager, fragment, context);
			}
		}
	}
	
	@Override
	public void onFragmentPreCreated(FragmentManager fragmentManager, Fragment fragment, Bundle bundle) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// Fires before the fragment's own onCreate, while onFragmentCreated fires after
				// it.
				callbacks.onFragmentPreCreated(fragmentManager, fragment, bundle);
			}
		}
	}
	
	@Override
	public void onFragmentResumed(FragmentManager fragmentManager, Fragment fragment) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				callbacks.onFragmentResumed(fragmentManager, fragment);
			}
		}
	}
	
	@Override
	public void onFragmentSaveInstanceState(FragmentManager fragmentManager, Fragment fragment, Bundle bundle) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// Every listener writes into the same Bundle, so keys put by one listener can
				// overwrite another's.
				callbacks.onFragmentSaveInstanceState(fragmentManager, fragment, bundle);
			}
		}
	}
	
	@Override
	public void onFragmentStarted(FragmentManager fragmentManager, Fragment fragment) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				callbacks.onFragmentStarted(fragmentManager, fragment);
			}
		}
	}
	
	@Override
	public void onFragmentStopped(FragmentManager fragmentManager, Fragment fragment) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				callbacks.onFragmentStopped(fragmentManager, fragment);
			}
		}
	}
	
	@Override
	public void onFragmentViewCreated(FragmentManager fragmentManager, Fragment fragment, View v, Bundle savedInstanceState) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// v is the root view the fragment returned, passed with the saved state bundle.
				callbacks.onFragmentViewCreated(fragmentManager, fragment, v, savedInstanceState);
			}
		}
	}
	
	@Override
	public void onFragmentViewDestroyed(FragmentManager fragmentManager, Fragment fragment) {
		if (this.callbacks != null) {
			Set<String> keys = this.callbacks.keySet();
			for (String key : keys) {
				FragmentManager.FragmentLifecycleCallbacks callbacks = (FragmentManager.FragmentLifecycleCallbacks) this.callbacks.get(key);
				// Sent when the fragment's view is torn down, which can happen while the fragment
				// itself lives on.
				callbacks.onFragmentViewDestroyed(fragmentManager, fragment);
			}
		}
	}
	
}
