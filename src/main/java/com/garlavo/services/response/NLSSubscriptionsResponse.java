/*
 * Holds subscription state: a code, lists of current and future subscriptions, and an NLSMvpdSubs
 * object, all filled by one XmlObjectParser.fromXml call on this object. isNoAccess reads the
 * code.
 */
package com.garlavo.services.response;

import android.text.TextUtils;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSMvpdSubs;
import com.garlavo.services.bean.NLSSubscription;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.util.List;

public class NLSSubscriptionsResponse extends NLSResponse
{
	private String code;

	/**
	 * subs and futureSubs share the element name "item", so the annotation name alone does not
	 * tell their entries apart.
	 */
	@XmlListElement(name = "item")
	private List<NLSSubscription> subs;

	@XmlListElement(name = "item")
	private List<NLSSubscription> futureSubs;

	private NLSMvpdSubs mvpdSubs;

	/**
	 * True only for the exact code "noaccess"; a null code gives false.
	 */
	public boolean isNoAccess()
    {
        return TextUtils.equals(code, "noaccess");
    }

    public String getCode()
    {
        return code;
    }

    public List<NLSSubscription> getSubs()
	{
		return subs;
	}
	
	public List<NLSSubscription> getFutureSubs() {

		return futureSubs;
	}

	public NLSMvpdSubs getMvpdSubs()
	{
		return mvpdSubs;
	}

	@Override
	protected void innerParse(String xml)
	{
		XmlObjectParser.fromXml(xml, this);
	}

}
