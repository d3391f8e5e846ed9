/*
 * Shows the providers loaded by the presenter and turns a tap into a request to the parent
 * fragment, which must implement MvpdProviderCallback. providersCallback fills ProviderAdapter and
 * preselects the first provider. mvpdSelectListener, attached to each row's MvpdViewHolder during
 * binding, records the selection, redraws the rows and then either passes the provider "tigoo" to
 * the parent's onMvpdSelected or loads provider info. When that info arrives, launchLogin either
 * opens the redirect URL externally or asks the parent for an internal login.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.garlavo.app.core.loader.FlaggedListener;
import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.service.bean.V5ProviderInfo;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.core.ui.ListenableItemHolder;
import com.garlavo.app.core.ui.adapter.ListRecyclerAdapter;
import com.garlavo.app.template.R;
import com.garlavo.app.template.presenter.MvpdSignInPresenter;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.ListStateController;
import com.garlavo.app.template.ui.holder.MvpdViewHolder;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.task.TaskState;
import com.garlavo.engine.ui.util.ViewUtils;
import com.garlavo.security.util.ConfigUtils;

import java.util.List;

public class MvpdSignInProviderFragment extends TigoBaseFragment {
    private ListStateController mvpdListView;
    private ProviderAdapter adapter;
    MvpdSignInPresenter presenter;
    /**
     * Set from the parent fragment in onAttach and cleared in onDetach; launchLogin checks it, but
     * the selection listener calls it directly.
     */
    private MvpdProviderCallback parentCallback;
    /**
     * Decides which row is drawn as checked and which provider launchLogin receives.
     */
    private V5Mvpd selectedMvpd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_mvpd_sign_in_provider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // The flag is cleared before each load and set again in onResult once data arrives.
        presenter.loadProviders(providersCallback.setFlag(false));
    }

    private final FlaggedListener<List<ProviderItem>> providersCallback = new FlaggedListener<List<ProviderItem>>() {
        @Override
        public void onStart2(TaskState state) {
            if (!state.isLoading()) {
            }
            // The list shows its empty state while loading; onError and onResult both switch it
            // back to content.
            mvpdListView.showEmpty();
        }

        @Override
        public void onError(TaskState state) {
            mvpdListView.showContent();
        }

        @Override
        public void onResult(List<ProviderItem> result, TaskState state) {
            setFlag(true);
            mvpdListView.showContent();

            // A null or empty result leaves the content state showing but attaches no adapter, so
            // no rows appear.
            if (result == null || result.isEmpty()) {
                return;
            }

            // The first provider is preselected, so its row binds as checked.
            selectedMvpd = result.get(0).mvpd;

            // Normally reuses the adapter made in initViews and creates one only if it is missing.
            if (adapter == null) {
                adapter = new ProviderAdapter(getActivity());
            }
            adapter.setItems(result);
            mvpdListView.setAdapter(adapter);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A parent that does not implement MvpdProviderCallback fails here with a
        // ClassCastException; a missing parent leaves the field null.
        parentCallback = (MvpdProviderCallback) getParentFragment();
    }

    private void initViews(View view) {
        mvpdListView = new ListStateController(view);

        adapter = new ProviderAdapter(getActivity());

        ViewUtils.setText(view.findViewById(R.id.title), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.ui.selectyourplan"));
        ViewUtils.setText(view.findViewById(R.id.subtitle), ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpd.title"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        parentCallback = null;
        presenter.release();
        presenter = null;
    }

    /**
     * Binds ProviderItem rows; each row holder carries an MvpdViewHolder as its listener, and
     * binding wires that listener to mvpdSelectListener.
     */
    private class ProviderAdapter extends ListRecyclerAdapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemHolder((DataViewHolder<ProviderItem>) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        ProviderAdapter(Context context) {
            super(context);
        }

        @Override
        public int getItemViewType(int position) {
            return ((ProviderItem) getItem(position)).viewType;
        }

        public DataViewHolder<ProviderItem> createItemHolder(ViewGroup parent, int viewType) {
            MvpdViewHolder itemListener = null;
            ListenableItemHolder<ProviderItem> holder;

            // Only ProviderItem.TYPE_CONTENT is expected, and it inflates R.layout.item_mvpd.
            switch (viewType) {
                case ProviderItem.TYPE_CONTENT:
                    holder = new ListenableItemHolder<>(getInflater(), parent, R.layout.item_mvpd);
                    itemListener = new MvpdViewHolder(holder.itemView, getActivity(), getTicket());
                    break;
                default:
                    holder = null;
                    break;
            }
            holder.setListener(itemListener);

            return holder;
        }

        public void bindItemHolder(DataViewHolder<ProviderItem> holder, int position) {
            ProviderItem item = (ProviderItem) getItem(position);

            holder.setData(item);
            // The checked state is recomputed on every bind from selectedMvpd, which is why a new
            // selection triggers notifyDataSetChanged.
            holder.setChecked(isSelectedItem(item));

            ((MvpdViewHolder) ((ListenableItemHolder<ProviderItem>) holder).getListener()).setListener(mvpdSelectListener);
        }

        /**
         * Matches by id with TextUtils.equals, which accepts nulls: a selected id "abc" checks the
         * row whose provider id is "abc", and two null ids also count as equal.
         */
        private boolean isSelectedItem(ProviderItem item) {
            return item != null
                    && selectedMvpd != null
                    && item.mvpd != null
                    && TextUtils.equals(selectedMvpd.getId(), item.mvpd.getId());
        }
    }

    /** SelectListener*/
    private final MvpdViewHolder.MvpdSelectListener mvpdSelectListener = new MvpdViewHolder.MvpdSelectListener() {
        @Override
        public void onMvpdSelected(V5Mvpd mvpd) {
            selectedMvpd = mvpd;

            // Redraws every row so the check moves to the newly selected provider.
            if (mvpdListView.getAdapter() != null) {
                mvpdListView.getAdapter().notifyDataSetChanged();
            }

            if (selectedMvpd != null) {
                // The provider "tigoo" goes straight to the parent's detail screen; any other
                // provider first loads its sign-in info, with false passed as the second argument.
                if (TextUtils.equals(selectedMvpd.getId(), "tigoo")) {
                    parentCallback.onMvpdSelected(selectedMvpd);
                } else {
                    presenter.loadProviderInfo(selectedMvpd, false, providerLoginCallback);
                }
            }
        }
    };

    private void launchLogin(V5Mvpd mvpd, V5ProviderInfo info) {
        // Returns when the fragment is detached (onDetach clears parentCallback), so a result that
        // arrives late starts nothing.
        if (parentCallback == null) {
            return;
        }
        if (mvpd != null) {
            TrackingEvents.trackSignInStart(mvpd.getId());
        }

        // The same setting the parent reads: when true the URL opens here, and the parent's
        // onMvpdLoginRequested is reached only when it is false.
        String externalLoginEnabled = ConfigManager.ConfigAccess.getParam("nl.service.mvpd", "externalLogin");
        boolean useExternalLogin = ConfigUtils.parseBoolean(externalLoginEnabled, false);
        if (useExternalLogin) {
            //external login
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(info.getRedirectUrl()));
            startActivity(intent);
        } else {
            //internal login
            parentCallback.onMvpdLoginRequested(mvpd, info);
        }
    }

    /**
     * Callback
     */
    public interface MvpdProviderCallback {
        void onMvpdSelected(V5Mvpd mvpd);

        void onMvpdLoginRequested(V5Mvpd mvpd, V5ProviderInfo info);
    }

    /**
     * bean
     */
    public static class ProviderItem {
        /**
         * The only view type that ProviderAdapter creates a holder for.
         */
        static final int TYPE_CONTENT = 1;

        public int viewType;
        public V5Mvpd mvpd;

        public ProviderItem( int viewType, V5Mvpd mvpd) {
            this.viewType = viewType;
            this.mvpd = mvpd;
        }
    }


    /**
     * Handles the provider-info request: it opens a cancelable loading dialog, shows a toast on
     * error, and on success passes the info to launchLogin.
     */
    private final FlaggedListener<V5ProviderInfo> providerLoginCallback = new FlaggedListener<V5ProviderInfo>() {
        private Dialog loadingDialog;

        @Override
        public void onStart2(TaskState state) {
            loadingDialog = createLoadingDialog();
            Log.d("MVPD_LOGIN", "--------------MVPD Login Flow: Step 1--------------");
        }

        @Override
        public void onError(TaskState state) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            String string = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.message.nocontent");
            Toast.makeText(getActivity(), string, Toast.LENGTH_LONG).show();
            Log.d("MVPD_LOGIN", "--------------Step 1 done (Error)--------------");
        }

        @Override
        public void onResult(V5ProviderInfo info, TaskState state) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            Log.d("MVPD_LOGIN", "Step1: " + info.getRedirectUrl());
            Log.d("MVPD_LOGIN", "--------------Step 1 done--------------");

            // Passes the current selection together with the loaded info; a null info would fail
            // here or in launchLogin when its redirect URL is read.
            launchLogin(selectedMvpd, info);
        }

        private Dialog createLoadingDialog() {
            Dialog dialog = new Dialog(getActivity(), R.style.ProgressDialogStyle);
            // Cancelling with Back calls presenter.createDefaultOptions, but only while the
            // presenter has not yet been released by onDetach.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (presenter != null) {
                        presenter.createDefaultOptions();
                    }
                }
            });
            dialog.setCancelable(true);
            View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_mvpd_info_loading, null, false);
            dialog.setContentView(contentView);
            dialog.show();

            return dialog;
        }
    };
}
