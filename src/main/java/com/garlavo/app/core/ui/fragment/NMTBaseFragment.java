/*
 * Base fragment that logs each lifecycle step, wires an AdvertisementDelegate into attach, create
 * and detach, and keeps injected item holders for the life of its view. Subclasses get injection
 * through injectMembers and advertisement notifications through the notify methods, which reach
 * the host callback only while attached.
 */
package com.garlavo.app.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.engine.ui.fragment.BaseFragment;

public class NMTBaseFragment extends BaseFragment implements AdvertisementAware {

    private final AdvertisementDelegate delegate = new AdvertisementDelegate(this);

    /**
     * Uses the runtime class name, so subclasses log under their own name, e.g.
     * "…AccountSignInFragment: onAttach" with log tag "fragment".
     */
    private final String tag = getClass().getName();

    /**
     * The item holders this fragment's lists created, kept while its view lives.
     */
    private final List<ValueConsumer<?>> holders = new ArrayList<>();

    private void log(String message) {
        Log.d("fragment", tag + ": " + message);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        log("onAttach");
        // Runs after super.onAttach; injection reads getActivity().getApplication(), so it needs
        // the fragment attached.
        delegate.attach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        // The advertisement flag is read only from the fragment arguments, not from
        // savedInstanceState.
        delegate.readArguments(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        log("onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        log("onStart");
    }


    @Override
    public void onResume() {
        super.onResume();
        log("onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        log("onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        log("onDestroyView");
        // Drops the holders tied to the destroyed view so they are not kept into the next one.
        holders.clear();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        log("onDetach");
        delegate.clearCallback();
    }

    public <T> T injectMembers(T target) {
        return delegate.injectMembers(target);
    }

    @Override
    public boolean isAdvertisementEnabled() {
        return delegate.isAdvertisementEnabled();
    }

    public void notifyAdvertisementReady(TargetSpec spec) {
        delegate.notifyAdvertisementReady(spec);
    }

    public void notifyAdvertisementRequested() {
        // Reports this fragment through the host's onFragmentReady callback.
        delegate.notifyFragmentAttached();
    }

    /**
     * Fills the holder's injected fields (image URL builders and the like) and keeps it.
     */
    public void registerHolder(ValueConsumer<?> holder) {
        // Injection runs first and needs the fragment attached; the holder is then held until
        // onDestroyView.
        injectMembers(holder);
        holders.add(holder);
    }
}
