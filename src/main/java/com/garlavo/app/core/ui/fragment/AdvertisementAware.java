/*
 * Contract for fragments whose advertisement can be switched on, plus host callbacks for fragment
 * and advertisement readiness.
 */
package com.garlavo.app.core.ui.fragment;

import android.support.v4.app.Fragment;

import com.garlavo.app.core.util.TargetSpec;

public interface AdvertisementAware {

    boolean isAdvertisementEnabled();

    interface Callback {

        void onFragmentReady(Fragment fragment);

        void onAdvertisementReady(TargetSpec spec);
    }
}
