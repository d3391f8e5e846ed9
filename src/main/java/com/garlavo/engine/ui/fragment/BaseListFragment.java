/*
 * Base list fragment. Each lifecycle override calls the superclass and then the same method on a
 * FragmentDelegate. FragmentHost queries are served by that delegate. Loaders and image requests
 * bound to its LoaderState and LoadTicket follow this fragment's lifecycle.
 */
package com.garlavo.engine.ui.fragment;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.garlavo.asyncload.LoaderState;
import com.garlavo.common.image.LoadTicket;

public class BaseListFragment extends ListFragment implements FragmentHost, FragmentDelegate.ChangeListener {

	/**
	 * Receives this fragment twice: as the fragment to inspect and as the ChangeListener for
	 * orientation reports.
	 */
	private FragmentDelegate delegate = new FragmentDelegate(this, this);

	/**
	 * Empty by default. It fires with changed=false from onActivityCreated, then with changed=true
	 * only when a new orientation differs from the stored one.
	 */
	@Override
	public void onChanged(int orientation, boolean changed) {

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
        delegate.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        delegate.onCreate(savedInstanceState);
	}

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        delegate.onViewCreated(v, savedInstanceState);
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        delegate.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
        delegate.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
        delegate.onResume();
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        delegate.onConfigurationChanged(newConfig);
    }

    /**
     * Hiding makes the same LoaderState call as onPause, and showing makes the same call as
     * onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        delegate.onHiddenChanged(hidden);
    }

    @Override
	public void onPause() {
		super.onPause();
        delegate.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
        delegate.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        delegate.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        delegate.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        delegate.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
        delegate.onDetach();
	}

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    /**
     * Returns this list fragment if it is an instance of componentType, else null.
     */
    @Override
    public <T> T findComponent(Class<T> componentType) {
        return delegate.findComponent(componentType);
    }

    @Override
    public LoaderState getLoaderState() {
        return delegate.getLoaderState();
    }

    @Override
    public LoadTicket getTicket() {
        return delegate.getTicket();
    }
}
