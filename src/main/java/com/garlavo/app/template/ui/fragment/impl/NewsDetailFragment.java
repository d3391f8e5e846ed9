/*
 * Shows one headline in full: image, title, a formatted time and the body text, all through a
 * DetailPageHolder. The headline comes from the arguments in onViewCreated or is pushed in later
 * through setHeadLine, and both paths fill the holder with populateViews. A START event is tracked
 * on onStart and a STOP event on onStop when a headline is set. The options menu is built and
 * handled by the holder, which gets a "news?newsId=" path for the headline.
 */
package com.garlavo.app.template.ui.fragment.impl;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.app.core.bean.UIHeadLine;
import com.garlavo.app.core.tracking.TrackingEvents;
import com.garlavo.app.template.R;
import com.garlavo.app.template.ui.fragment.TigoBaseFragment;
import com.garlavo.app.template.ui.holder.DetailPageHolder;
import com.garlavo.app.template.util.ImageUrlBuilder;
import com.garlavo.engine.application.config2.ConfigManager;
import com.garlavo.engine.application.config2.DateManager.CaseMode;
import com.garlavo.engine.application.config2.DateManager.DateFacade;

import java.util.Locale;
import java.util.TimeZone;

public class NewsDetailFragment extends TigoBaseFragment
{

    public static NewsDetailFragment newInstance(UIHeadLine headLine)
    {
        NewsDetailFragment fragment = new NewsDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("ArgumentHeadline", headLine);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Stays null if the arguments carry no headline. onStart and onStop then skip tracking, and
     * onViewCreated leaves the views empty.
     */
    private UIHeadLine headLine;
    private DetailPageHolder detailHolder;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return getActivity().getLayoutInflater().inflate(R.layout.fragment_news_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The holder is created before the headline is read, because populateViews writes into it.
        detailHolder = new DetailPageHolder(view, getActivity());

        if (getArguments() != null)
        {
            headLine = (UIHeadLine) getArguments().getSerializable("ArgumentHeadline");
        }
        if (headLine != null)
        {
            populateViews();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (headLine != null) {
            TrackingEvents.trackNewsDetail(headLine.getTitle(), "START");
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (headLine != null) {
            TrackingEvents.trackNewsDetail(headLine.getTitle(), "STOP");
        }
    }

    @Override
    public boolean isAdvertisementEnabled() {
        return true;
    }

    /**
     * Not assigned in this class. populateViews uses it, so it must be set before a headline is
     * shown.
     */
    ImageUrlBuilder imageUrlBuilder;

    /**
     * Fills the views right away, so the view must already be created, since detailHolder is set
     * in onViewCreated.
     */
    public void setHeadLine(UIHeadLine hl) {
        headLine = hl;
        populateViews();
    }

    private void populateViews()
    {
        // The image URL is built for the full screen width. getTicket is passed with it to the
        // holder's image load.
        detailHolder.loadImage(imageUrlBuilder.buildFullWidthUrl(headLine.getImageUrl(), getActivity()), getTicket());

        detailHolder.setTitle(headLine.getTitle());

        // In the configured timezone.
        detailHolder.setTime(DateFacade.formatDate(headLine.getDateObj(), "EEE, dd MMM yyyy HH:mm", TimeZone.getTimeZone(ConfigManager.ConfigAccess.getDefaultString("timezone_format")), Locale.getDefault(), CaseMode.NORMAL));

        detailHolder.setDescription(headLine.getContent());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        detailHolder.inflateMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The menu selection is delegated to the holder, and its return value tells whether the
        // item was handled. A headline with id 42 produces the path "news?newsId=42".
        return detailHolder.onMenuItemSelected(item, getLoaderState(), headLine.getTitle(), "news?newsId=" + headLine.getId(),
                headLine.getDateObj(), headLine.getImageUrl());
    }
}
