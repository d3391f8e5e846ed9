/*
 * Fetches the home screen with one NLSHomeRequest and turns it into a root UIEntry. Its children
 * are the dynamic leads enabled for this device type, and its teams come from the response.
 * Failures go to WebLauncher.handleFeedError and yield null.
 */
package com.garlavo.app.core.injection;

import com.garlavo.app.core.application.manager.impl.APIManager;
import com.garlavo.app.core.application.manager.impl.DeviceInfoManager;
import com.garlavo.app.core.bean.UIEntry;
import com.garlavo.app.core.helpers.ImagePathBuilder;
import com.garlavo.app.core.helpers.WebLauncher;
import com.garlavo.app.core.mapper.DynamicLeadConverter;
import com.garlavo.common.error.CommonException;
import com.garlavo.common.exception.CacheException;
import com.garlavo.common.exception.LoadException;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSTeam;
import com.garlavo.services.request.NLSHomeRequest;
import com.garlavo.services.response.NLSHomeResponse;

import java.util.ArrayList;
import java.util.List;

public class HomeService
{
    APIManager apiManager;
    ImagePathBuilder imageUrlBuilder;
    DynamicLeadConverter leadMapper;

    public UIEntry getHome() throws LoadException, CacheException, CommonException
    {
        UIEntry entry = null;
        try
        {
            NLSHomeRequest request = new NLSHomeRequest();
            // Uses the injected apiManager field.
            NLSHomeResponse response = apiManager.execute(request);

            if (response != null)
            {
                entry = toUiEntry(response);
            }
        } catch (Exception e)
        {
            // Every Exception is caught, so the declared exceptions reach callers only if
            // handleFeedError throws them.
            WebLauncher.handleFeedError(e);
        }

        return entry;
    }

    private UIEntry toUiEntry(final NLSHomeResponse response)
    {
        List<NLSDynamicLead> leadList = response.getDynamicLead();
        // A missing lead list yields null, while an empty list yields an entry with no children.
        if (leadList == null)
        {
            return null;
        }

        final List<UIEntry> entries = new ArrayList<>();

        // keep only the leads enabled for the current device type
        for (NLSDynamicLead lead : leadList)
        {
            // On a device whose type includes bit 1, a lead with phone enabled and tablet disabled
            // is kept; on any other device the same lead is dropped.
            if (DeviceInfoManager.DeviceTypeChecker.hasDeviceType(1))
            {
                if (lead.isPhoneEnable())
                {
                    UIEntry leadEntry = leadMapper.convert(lead);
                    entries.add(leadEntry);
                }
            } else
            {
                if (lead.isTabletEnable())
                {
                    UIEntry leadEntry = leadMapper.convert(lead);
                    entries.add(leadEntry);
                }
            }
        }

        // The children list is fixed now, while getTeams reads the response on each call, so the
        // entry keeps the whole response reachable.
        UIEntry entry = new UIEntry.SimpleEntry(0)
        {
            @Override
            public List<UIEntry> getChildren()
            {
                return entries;
            }

            @Override
            public List<NLSTeam> getTeams()
            {
                return response.getTeams();
            }
        };

        return entry;
    }
}
