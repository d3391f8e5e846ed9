/*
 * Dialog fragment hosting the account pages in its child container. It opens on the sign-in page,
 * reset swaps in the forgot-password page, and refresh passes an advertisement request to the
 * host. It also tracks sign-in page views on start and stop.
 */
package com.garlavo.app.core.ui.fragment.impl;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.R;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.fragment.NMTBaseDialogFragment;
import com.garlavo.app.core.util.Refreshable;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.ViewUtils;

public class AccountMasterFragment extends NMTBaseDialogFragment implements Refreshable {

    public enum PageType {
        CURRENTPAGE,
        NEWPAGE
    }

    /**
     * Never reassigned here, so every sign-in page it opens gets CURRENTPAGE.
     */
    private PageType pageType = PageType.CURRENTPAGE;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_account_master, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setText(view.findViewById(R.id.account_signin_title), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.login"));
        showSignIn();
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingEvents.trackPageView("START", "SIGN_IN");
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackingEvents.trackPageView("STOP", "SIGN_IN");
    }

    private void showPage(Fragment page) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Only pages after the first one can be popped by back
        if (fm.getBackStackEntryCount() == 0) {
            // Example: the first showSignIn finds 0 entries and adds an untagged entry. A later
            // reset finds 1 and tags its entry BACKABLE, the tag the master fragments' isReady
            // looks for before popping.
            ft.addToBackStack(null);
        } else {
            ft.addToBackStack("com.garlavo.app.core.ui.fragment.NMTBaseMasterFragment.back_stack.BACKABLE");
        }
        ft.replace(R.id.fragment_page, page);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // Allows state loss so that a page change after state is saved does not throw.
        ft.commitAllowingStateLoss();
    }

    public void showSignIn() {
        showPage(AccountSignInFragment.newInstance(pageType));
    }

    @Override
    public void reset() {
        // Called by the sign-in page when it is not the current page type, to open the
        // forgot-password page.
        showPage(AccountForgotPasswordFragment.newInstance());
    }

    @Override
    public void refresh() {
        notifyAdvertisementRequested();
    }
}
