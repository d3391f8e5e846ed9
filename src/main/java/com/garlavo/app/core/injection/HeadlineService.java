/*
 * Loads top headlines through the API and maps each one to a UIEntry with the injected converter.
 * Any failure goes to WebLauncher.handleFeedError, and the method then returns null.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.core.mapper.HeadLineConverter;
import com.garlavo.app.core.service.bean.V5HeadLine;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;

import java.util.ArrayList;
import java.util.List;

public class HeadlineService
{
    APIManager apiManager;

    HeadLineConverter headlineMapper;

    public List<UIEntry> getHeadlines() throws LoadException, CacheException, CommonException
    {
        List<UIEntry> children = null;
        try
        {
            // Calls the default APIManager, not the apiManager field.
            List<V5HeadLine> topHeadlines = APIManager.getDefault().getHeadLines();

            if (topHeadlines != null)
            {
                children = toUiEntries(topHeadlines);
            }
        } catch (Exception e)
        {
            // Every Exception is caught here, so the declared exception types can reach the caller
            // only if handleFeedError throws them.
            WebLauncher.handleFeedError(e);
        }

        return children;
    }

    private List<UIEntry> toUiEntries(List<V5HeadLine> topHeadlines)
    {
        // Returns an empty list, not null, for empty input, so getHeadlines yields null only when
        // the call fails or returns null headlines.
        List<UIEntry> children = new ArrayList<UIEntry>();

        if (topHeadlines != null && !topHeadlines.isEmpty())
        {
            for (V5HeadLine headLine : topHeadlines)
            {
                UIEntry item = headlineMapper.convert(headLine);
                children.add(item);
            }
        }

        return children;
    }
}
