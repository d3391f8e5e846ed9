/*
 * Dialog fragment base that feeds its lifecycle into an AdvertisementDelegate: callback lookup and
 * injection on attach, the advertisement flag on create, and callback release on detach.
 */
package com.garlavo.app.core.ui.fragment;

import android.app.Activity;
import android.os.Bundle;

import com.garlavo.engine.ui.fragment.BaseDialogFragment;

public class NMTBaseDialogFragment extends BaseDialogFragment implements AdvertisementAware {

    private final AdvertisementDelegate delegate = new AdvertisementDelegate(this);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        delegate.attach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        delegate.clearCallback();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        delegate.readArguments(savedInstanceState);
    }

    @Override
    public boolean isAdvertisementEnabled() {
        return delegate.isAdvertisementEnabled();
    }

    /**
     * Reports this fragment to the host's onFragmentReady, but only between attach and detach.
     */
    public void notifyAdvertisementRequested() {
        delegate.notifyFragmentAttached();
    }
}
