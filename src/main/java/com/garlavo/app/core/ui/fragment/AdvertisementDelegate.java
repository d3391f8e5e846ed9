/*
 * Shared helper that base fragments hold to run member injection, read the advertisement flag from
 * arguments and forward readiness events to a host callback. The owning fragment must call attach
 * on attach, readArguments on create and clearCallback on detach. Between attach and detach, the
 * notify methods reach the callback found at attach time; outside that window they do nothing.
 */
package com.garlavo.app.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.garlavo.app.core.application.NMTBaseApplication;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.engine.ui.fragment.FragmentHost;
import com.garlavo.engine.ui.util.FragmentUtils;

public class AdvertisementDelegate implements AdvertisementAware {

    private final Fragment fragment;

    private final FragmentHost host;

    private AdvertisementAware.Callback callback;

    private boolean advertisementEnabled;

    public AdvertisementDelegate(FragmentHost host) {
        // The host must itself be a Fragment; any other FragmentHost fails this cast with
        // ClassCastException.
        fragment = (Fragment) host;
        this.host = host;
    }

    void attach(Activity activity) {
        injectMembers(fragment);
        injectMembers(this);

        callback = FragmentUtils.findHost(fragment, AdvertisementAware.Callback.class);
    }

    void clearCallback() {
        callback = null;
    }

    void readArguments(Bundle savedInstanceState) {
        Bundle arguments = fragment.getArguments();
        // Missing arguments or a missing key both give false, since Bundle.getBoolean defaults to
        // false.
        advertisementEnabled = arguments != null
                && arguments.getBoolean("com.garlavo.core.intent.extra.ADVERTISEMENT_ENABLED");
    }

    public <T> T injectMembers(T target) {
        // Needs an attached fragment whose application is an NMTBaseApplication, and passes the
        // host's loader state and ticket along.
        return ((NMTBaseApplication) fragment.getActivity().getApplication()).injectWith(target, host.getLoaderState(),
                host.getTicket());
    }

    @Override
    public boolean isAdvertisementEnabled() {
        return advertisementEnabled;
    }

    public void notifyAdvertisementReady(TargetSpec spec) {
        if (callback != null) {
            callback.onAdvertisementReady(spec);
        }
    }

    public void notifyFragmentAttached() {
        if (callback != null) {
            callback.onFragmentReady(fragment);
        }
    }
}
