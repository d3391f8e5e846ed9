/*
 * Shows a settings list built from the "app.tabs.settings" config entries, filtered so the testing
 * row appears only when a configuration source is set and the purchase row only when
 * shouldShowSignOut holds. The list is re-filtered when the fragment is unhidden and when device
 * linking changes. The linking listener is registered in onViewCreated and removed in
 * onDestroyView. Row clicks go to the host navigator (found on attach, cleared on detach), to a
 * config-built target for terms and privacy, or to the testing activity. The account row either
 * asks the navigator for login or runs SignOutTask, which shows a cancellable progress dialog and
 * reports the outcome in a toast.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.service.web.WebViewHelper;
import com.garlavo.app.core.ui.activity.impl.TestingActivity;
import com.garlavo.app.core.ui.widgets.RecyclerViewHolder;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.core.util.TargetSpec;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.template.R;
import com.garlavo.app.template.pushnotification.PushNotificationLauncher;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.asyncload.LoadError;
import com.garlavo.engine.application.config.Config;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.FragmentUtils;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.engine.ui.fragment.BaseFragment;
import com.garlavo.security.util.ConfigUtils;
import com.garlavo.services.NLSException;

import java.util.ArrayList;
import java.util.List;

public class SettingsFragment extends TigoBaseFragment {
    /**
     * Created in setupList; the linking listener and every SignOutTask callback use it, so they
     * rely on the view having been set up.
     */
    private RecyclerViewHolder contentController;

    /**
     * Host that handles navigation; it is null before attach and after detach, so each click path
     * checks it before use.
     */
    private SettingsNavigator navigator;

    /**
     * The instance the list shows; calling setItems on it and then a data-changed notification
     * refreshes the rows.
     */
    private SettingsAdapter    adapter;

    /**
     * Kept so onDestroyView unregisters the same instance that was registered.
     */
    private APIManager.OnDeviceLinkingChangedListener linkingListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Each click handler checks the looked-up navigator for null before calling it.
        navigator = FragmentUtils.findHost(this, SettingsNavigator.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackingEvents.trackPageView("START", "SETTINGS");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // adapter is null until setupList runs, so a visibility change before the view exists is
        // ignored.
        if (!hidden && adapter != null){
            // Re-filtering on show picks up linking or configuration changes that happened while
            // the fragment was hidden.
            adapter.setItems(getVisibleTabs());
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        TrackingEvents.trackPageView("STOP", "SETTINGS");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        navigator = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PushNotificationLauncher.updateDeviceToken();
        setupList(view);
        // Registered after setupList because the listener reads contentController and adapter.
        registerLinkingListener();
    }

    private void registerLinkingListener(){
        linkingListener = new APIManager.OnDeviceLinkingChangedListener() {
            @Override
            public void onDeviceLinkingChanged(boolean isLinking, String userName) {
                // Refreshes only once the list has an adapter; setItems replaces the rows with a
                // freshly filtered list.
                if (contentController.getAdapter()!= null ){
                    adapter.setItems(getVisibleTabs());
                    contentController.notifyDataChanged();
                }

            }

            @Override
            public void onSessionKickoff() {

            }
        };
        // Paired with the unregister in onDestroyView, so each created view registers exactly one
        // listener.
        APIManager.getDefault().registerOnDeviceLinkingChangedListener(linkingListener);
    }

    private void setupList(View view) {
        contentController = new RecyclerViewHolder(view);
        adapter = new SettingsAdapter(getActivity());
        adapter.setItems(getVisibleTabs());
        contentController.setAdapter(adapter);
    }

    private List<Config.TabEntry> getVisibleTabs(){
        // Example: entries [tos, testing, purchase] with no configuration source and
        // shouldShowSignOut false give [tos].
        List<Config.TabEntry> entries = ConfigManager.ConfigAccess.getEntries("app.tabs.settings");
        List<Config.TabEntry> visibleEntries = new ArrayList<>();
        // Both conditions are read once, before the loop, so every entry is judged against the
        // same state.
        boolean isConfigSource = ConfigManager.getInstance().getConfigurationSource() != null;
        boolean isSignout = shouldShowSignOut();
        for (Config.TabEntry entry :
                entries) {
            // A "testing" entry is kept only when a configuration source exists; every other id
            // passes this test.
            if (isConfigSource || !TextUtils.equals(entry.getId(),"testing"))
            {
                // A "purchase" entry is kept only when isSignout is true; every other id passes.
                if (isSignout || !TextUtils.equals(entry.getId(), "purchase")) {
                    visibleEntries.add(entry);
                }
            }
        }
        return visibleEntries;
    }

    private boolean shouldShowSignOut() {
        // True only when MVPD purchase is enabled, a device is linked and getMvpdSubs returns
        // null; this gates the purchase row.
        return WebViewHelper.isMvpdPurchaseEnabled() && APIManager.getDefault().isDeviceLinking() && APIManager.getDefault().getMvpdSubs() == null;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops linking changes from refreshing a list whose view has been destroyed.
        APIManager.getDefault().unregisterOnDeviceLinkingChangedListener(linkingListener);
    }

    /**
     * Uses the config value at key as the URL. If the key's "browser" param is true, a plain
     * TargetSpec is returned. Otherwise a TargetOptions is returned, with flag 2 added when
     * "enableNav" is true and flag 1 when "enableZoom" is true; with both true, both flags are
     * added.
     */
    private TargetSpec buildNavEntry(String key, String defaultTitle) {
        final TargetSpec navEntry;

        if (ConfigUtils.isTrue(ConfigManager.ConfigAccess.getParam(key, "browser"))) {
            navEntry = new TargetSpec();
            navEntry.setUrl(ConfigManager.ConfigAccess.getValue(key));
            navEntry.setTitle(defaultTitle);
        } else {
            final TargetSpec.TargetOptions options = new TargetSpec.TargetOptions();
            navEntry = options;

            options.setTitle(defaultTitle);
            options.setUrl(ConfigManager.ConfigAccess.getValue(key));
            if (ConfigUtils.isTrue(ConfigManager.ConfigAccess.getParam(key, "enableNav"))) {
                options.addFlags(2);
            }

            if (ConfigUtils.isTrue(ConfigManager.ConfigAccess.getParam(key, "enableZoom"))) {
                options.addFlags(1);
            }
        }

        return navEntry;
    }

    /**
     * Signs out of the MVPD in steps: shouldLoad shows the progress dialog, loadData calls
     * mvpdLogout, and onLoaded or onError dismisses the dialog, refreshes the list and shows a
     * toast.
     */
    class SignOutTask extends BaseFragment.BaseTask implements DialogInterface.OnCancelListener {
        private Dialog progressDialog;

        @Override
        protected void onLoaded(Object result, boolean cached) {
            // result is whatever signOut returned: a Boolean, or null after an NLSException.
            showResult((Boolean) result, cached);
        }

        @Override
        protected Object loadData() {
            return signOut();
        }

        @Override
        protected boolean shouldLoad(boolean cached) {
            // Always returns true, so the dialog exists before onLoaded or onError dismisses it.
            progressDialog = showProgressDialog();
            return true;
        }

        protected Boolean signOut() {
            try {
                return APIManager.getDefault().mvpdLogout();
            } catch (NLSException e) {
                // On NLSException the method falls through and returns null, which showResult
                // reports as a failure.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onError(LoadError error, boolean cached) {
            // progressDialog is set in shouldLoad, which this task always lets proceed by
            // returning true.
            progressDialog.dismiss();
            // Refreshes the rows so the account row matches the current linking state.
            contentController.notifyDataChanged();

            Toast.makeText(getActivity(),ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.signoutfailed"),Toast.LENGTH_SHORT).show();
        }

        protected void showResult(Boolean result, boolean cached) {
            progressDialog.dismiss();
            contentController.notifyDataChanged();
            // Boolean.TRUE.equals treats a null result like false without unboxing it, so null and
            // false both show the failure toast.
            if(Boolean.TRUE.equals(result)){
                Toast.makeText(getActivity(),ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.signoutsuccess"),Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(),ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.signoutfailed"),Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onCancel(DialogInterface dialog) {
            // Cancelling the dialog only refreshes the rows; it does not touch the running task.
            contentController.notifyDataChanged();
        }

        private Dialog showProgressDialog() {
            Dialog dialog = new Dialog(getActivity(), R.style.ProgressDialogStyle);
            // A cancellable dialog lets the back key dismiss it, which reaches onCancel through
            // this listener.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(this);
            dialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.dialog_mvpd_info_loading, null, false));
            dialog.show();
            return dialog;
        }
    }

    /**
     * Maps each entry's style to a view type: "normal" to 0, which gets an ItemViewHolder, and
     * "account" to 1, which gets an AccountViewHolder. Any other style throws
     * IllegalStateException when the row is laid out.
     */
    private final class SettingsAdapter extends ListRecyclerAdapter {
        SettingsAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            Config.TabEntry entry = (Config.TabEntry) getItem(position);
            switch (entry.getStyle()) {
                case "normal":
                    return 0;
                case "account":
                    return 1;
                default:
                    throw new IllegalStateException("Unsupported style: " + entry.getStyle());
            }
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 0:
                    return new ItemViewHolder(getInflater(), parent, R.layout.item_settings);
                case 1:
                    return new AccountViewHolder(getInflater(), parent, R.layout.item_settings_account);
                default:
                    throw new IllegalStateException("Unsupported view type: " + viewType);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because createHolder only returns ItemViewHolder or its subclass
            // AccountViewHolder.
            bindHolder((ItemViewHolder)holder, position);
        }

        public void bindHolder(ItemViewHolder holder, int position) {
            holder.setData((Config.TabEntry) getItem(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

    }

    /**
     * Settings row that shows a localized title chosen by entry id and acts on clicks by the same
     * id; unknown ids get an empty label and do nothing on click.
     */
    private class ItemViewHolder extends ListRecyclerAdapter.DataViewHolder<Config.TabEntry> {
        final TextView titleView;

        ItemViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            super(inflater, parent, layoutId);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        @Override
        public void setData(Config.TabEntry data) {
            super.setData(data);
            // titleView is null when the layout has no R.id.title view; the label is then skipped.
            if (titleView != null) {
                ViewUtils.setText(titleView, getLabel(data));
            }
        }

        protected CharSequence getLabel(Config.TabEntry entry) {
            switch (entry.getId()) {
                case "applicationInformation":
                    return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.appinfotitle");
                case "notifications":
                    return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.notification");
                case "tos":
                    return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.tos");
                case "privacy":
                    return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.privacypolicy");
                case "testing":
                    return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.testing");
                case "purchase":
                    return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.purchase");
                default:
                    return "";
            }
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);

            // Ids without a case here, such as account rows handled by the subclass, fall through
            // and do nothing.
            switch (getData().getId()) {
                case "purchase":
                    if (navigator != null) {
                        navigator.openPurchase();
                    }
                    break;
                case "applicationInformation":
                    if (navigator != null) {
                        navigator.openAppInfo();
                    }
                    break;
                case "notifications":
                    if (navigator != null) {
                        navigator.openNotifications();
                    }
                    break;
                case "tos":
                    // Terms and privacy build their target from config under their service key and
                    // pass it to notifyAdvertisementReady.
                    notifyAdvertisementReady(buildNavEntry("nl.service.tos", ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.tos")));
                    break;
                case "privacy":
                    notifyAdvertisementReady(buildNavEntry("nl.service.privacy", ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.privacypolicy")));
                    break;
                case "testing":
                    // Reachable only when a configuration source exists, since getVisibleTabs
                    // hides this row otherwise.
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), TestingActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    }

    /**
     * Account row: while a device is linked it shows the linked name and the sign-out text, and a
     * click starts SignOutTask. Otherwise it shows the login label and the forward indicator, and
     * a click asks the navigator for login.
     */
    class AccountViewHolder extends ItemViewHolder {
        final ImageView indicatorView;
        final TextView signOutText;

        AccountViewHolder(LayoutInflater inflater, ViewGroup parent, int layoutId) {
            super(inflater, parent, layoutId);
            indicatorView = (ImageView) itemView.findViewById(R.id.indicator_forward);
            signOutText = (TextView) itemView.findViewById(R.id.sign_out);
            // The sign-out text is set once here; setData only toggles its visibility.
            ViewUtils.setText(signOutText, ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.logout"));
        }

        @Override
        public void setData(Config.TabEntry data) {
            super.setData(data);
            // Linked shows the sign-out text and hides the forward indicator; unlinked does the
            // reverse.
            if (APIManager.getDefault().isDeviceLinking()) {
                setIndicatorVisible(true);
            } else {
                setIndicatorVisible(false);
            }
        }

        // Shows the sign-out text instead of the forward indicator when on is true.
        private void setIndicatorVisible(boolean on) {
            ViewUtils.setVisible(indicatorView, !on);
            ViewUtils.setVisible(signOutText, on);
        }

        @Override
        protected CharSequence getLabel(Config.TabEntry entry) {
            if (APIManager.getDefault().isDeviceLinking()) {
                String name = APIManager.getDefault().getLinkingUserName();
                // Three exact user names are replaced by localized provider names, so "tigom"
                // shows the nl.p.mvpdmobilename text; any other name is shown as
                // getLinkingUserName returns it.
                if ( TextUtils.equals("tigoh", name)) {
                    name = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdhomename");
                } else  if ( TextUtils.equals("tigom", name)) {
                    name = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdmobilename");
                } else  if ( TextUtils.equals("tigoo", name)) {
                    name = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdothername");
                } else {
                    name = APIManager.getDefault().getLinkingUserName();
                }
                return name;
            } else {
                return ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.login");
            }
        }

        @Override
        public void onClick(View view) {
            if (APIManager.getDefault().isDeviceLinking()) {
                // A new task is created for each click.
                new SignOutTask().execute();
            } else {
                if (navigator != null) {
                    Bundle b = new Bundle();
                    // The bundle handed to the navigator carries ArgumentAutoPlayAfterLogin set to
                    // false.
                    b.putBoolean("ArgumentAutoPlayAfterLogin", false);
                    navigator.onLoginRequired(b);
                }
            }
        }
    }

    /**
     * The host must implement this for clicks to navigate, because onAttach finds it with
     * FragmentUtils.findHost.
     */
    public interface SettingsNavigator {
        void openAppInfo();

        void openNotifications();

        void onLoginRequired(Bundle args);

        void openPurchase();
    }
}
