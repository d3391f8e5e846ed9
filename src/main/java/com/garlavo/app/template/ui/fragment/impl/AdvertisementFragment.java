/*
 * Shows a single banner ad inside the fragment's layout. refreshAdvertisement asks the AdManager
 * singleton for an ad when its flag 1 is set and sizes the AdvertisementLayout to that ad. If the
 * ad has a non-empty unit id, it builds a fresh AdView in the container and starts loading it. The
 * adSlot field links load results back to the request: the listener's callbacks update the layout
 * only while their slot matches. refreshAdvertisement needs the views bound in onViewCreated
 * first, because loadAdView uses adContainer directly.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.garlavo.app.core.bean.Ads;
import com.garlavo.app.core.ui.widget.AdvertisementLayout;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.TigoBaseMasterFragment;
import com.garlavo.engine.ui.util.ViewUtils;

public class AdvertisementFragment extends TigoBaseMasterFragment
{

    private AdvertisementLayout adLayout;

    private FrameLayout adContainer;

    /**
     * 0 means no banner has been started; 3 means a banner was started by the last refresh.
     * updateAdLoaded compares callback slots against this value.
     */
    private int adSlot;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_advertisement, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        adSlot = 0;
        bindViews(view);
    }

    private void bindViews(View view)
    {
        adContainer = (FrameLayout) view.findViewById(R.id.ad_view_container);
        adLayout = (AdvertisementLayout) view.findViewById(R.id.container);
    }

    public void refreshAdvertisement()
    {
        // Resetting to 0 and passing slot 0 marks the layout not loaded before any new request,
        // because slot 0 always passes the check in updateAdLoaded.
        adSlot = 0;
        updateAdLoaded(0, false);
        com.garlavo.app.core.application.manager.impl.AdManager adManager =
                com.garlavo.app.core.application.manager.impl.AdManager.getInstance();
        if (adManager.hasFlag(1))
        {
            Ads.Ad ad = adManager.getAd();
            if (ad != null)
            {
                if (adLayout != null)
                {
                    adLayout.setAdvertisementSize(1,
                            ad.getWidth(), ad.getHeight());
                }

                String adUnit = ad.getAdUnit();
                if (!TextUtils.isEmpty(adUnit))
                {
                    // Set before loading so that listener callbacks tagged 3 are accepted by
                    // updateAdLoaded.
                    adSlot = 3;
                    loadAdView(adUnit, ad.getWidth(), ad.getHeight());
                }
            }
        }
        if (adLayout != null)
        {
            // Support is on only when a banner was started. For example, flag 1 unset, a null ad
            // or an empty unit id all leave adSlot at 0, so support is false.
            adLayout.setAdvertisementSupported(adSlot != 0);
        }
    }

    public void disableAdvertisement()
    {
        if (adLayout != null)
        {
            adLayout.setAdvertisementSupported(false);
        }
    }

    private void loadAdView(String adUnit, int width, int height)
    {
        ViewUtils.setVisible(adContainer, true);
        AdView adView = new AdView(getActivity());
        adView.setAdUnitId(adUnit);
        adView.setAdSize(new com.google.android.gms.ads.AdSize(width, height));
        adView.setAdListener(adListener);
        // Clearing the container removes the banner from an earlier refresh, so the container
        // holds only the new AdView.
        adContainer.removeAllViews();
        adContainer.addView(adView);
        com.google.android.gms.ads.AdRequest request = new com.google.android.gms.ads.AdRequest.Builder().build();
        try
        {
            adView.loadAd(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void updateAdLoaded(int slot, boolean isLoaded)
    {
        // Slot 0 always applies, and any other slot applies only if it equals adSlot. Callbacks
        // tagged 3 that arrive after a refresh has left adSlot at 0 are therefore ignored.
        if ((slot == 0 || slot == adSlot) && (adLayout != null))
        {
            adLayout.setAdvertisementLoaded(isLoaded);
        }
    }

    private final com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener()
    {
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            // Error code 3 is reported to the layout as loaded, the same as onAdLoaded. Any other
            // code marks it not loaded.
            if (3 == errorCode)
            {
                updateAdLoaded(3, true);
            }
            else
            {
                updateAdLoaded(3, false);
            }
        }

        @Override
        public void onAdLoaded()
        {
            updateAdLoaded(3, true);
        }

    };
}
