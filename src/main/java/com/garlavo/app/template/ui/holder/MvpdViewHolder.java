/*
 * Binds a provider item to a row for an MVPD sign-in choice. Each bind clears the old click
 * handler, then stops if the item or its mvpd is missing. Otherwise it sets the description, a
 * click that reports the mvpd to MvpdSelectListener, a localized prefix and a title. The title and
 * description come from localized keys chosen by the trimmed mvpd id.
 */
package com.garlavo.app.template.ui.holder;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlavo.app.core.service.bean.V5Mvpd;
import com.garlavo.app.core.ui.widgets.ValueConsumer;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.impl.MvpdSignInProviderFragment;
import com.garlavo.common.image.LoadTicket;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.ui.util.ViewUtils;

public class MvpdViewHolder implements ValueConsumer<MvpdSignInProviderFragment.ProviderItem> {

    public interface MvpdSelectListener {
        void onMvpdSelected(V5Mvpd mvpd);
    }

    final LoadTicket imageLoader;
    final Context context;
    final TextView titleView;
    final TextView prefixView;
    final TextView descriptionView;
    final ViewGroup contentView;

    /**
     * May be set after binding; clicks read the field at click time, so a listener set later is
     * still called.
     */
    private MvpdSelectListener listener;

    public MvpdViewHolder(View view, Context context, LoadTicket imageLoader) {
        this.imageLoader = imageLoader;
        this.context = context;
        contentView = (ViewGroup) view.findViewById(R.id.mvpd_content);
        prefixView = (TextView) view.findViewById(R.id.mvpdPrefix);
        titleView = (TextView) view.findViewById(R.id.mvpdTitle);
        descriptionView = (TextView) view.findViewById(R.id.mvpdDesc);
    }

    public void setListener(MvpdSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void accept(MvpdSignInProviderFragment.ProviderItem providerItem) {

        // Cleared before the null checks, so a reused row bound to an empty item does not keep the
        // previous provider's click.
        contentView.setOnClickListener(null);

        if (providerItem == null) return;
        final V5Mvpd mvpd = providerItem.mvpd;
        if (mvpd == null) return;
        // Ids are trimmed before matching, so an id with surrounding spaces still matches.
        String key = mvpd.getId().trim();
        bindTextMessage(key);

        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMvpdSelected(mvpd);
                }
            }
        });

        // MVPD name is shown as [prefix][name]
        ViewUtils.setText(prefixView,
                ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpd.mvpdnameprefix"));

        // Ids other than these three leave the title text as it was before this bind.
        if ("tigom".equalsIgnoreCase(key)) {
            titleView.setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdmobilename"));
        } else if ("tigoh".equalsIgnoreCase(key)) {
            titleView.setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdhomename"));
        }else if  (TextUtils.equals("tigoo", key)){
            titleView.setText(ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.mvpdothername"));
            // For this id the prefix set just above is blanked again, so only the name shows.
            ViewUtils.setText(prefixView, "");
        }
    }

    /**
     * Looks up a localized message for the key and renders it as HTML into the description. When
     * no message matches, the description keeps its earlier text.
     */
    private void bindTextMessage(String key) {

        if (!TextUtils.isEmpty(key)) {
            String originText = null;
            if ("tigoh".equalsIgnoreCase(key)) {
                originText = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.ios.mvpd.hometextmsg");
            } if ("tigom".equalsIgnoreCase(key)) {
                originText = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.ios.mvpd.mobiletextmsg");
            } if (TextUtils.equals("tigoo",key)) {
                originText = ConfigManager.ConfigAccess.LocalizedText.getLocalized("nl.p.ios.mvpd.othertextmsg");
            }
            if (originText!=null) {
                ViewUtils.setText(descriptionView, Html.fromHtml(originText));
            }
        }
    }

}
