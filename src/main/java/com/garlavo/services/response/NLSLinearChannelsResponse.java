/*
 * Carries a channel list with a code and a current-date string, filled when innerParse hands the
 * raw XML and this object to XmlObjectParser.fromXml.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSChannel;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSLinearChannelsResponse extends NLSResponse implements Serializable
{

	private static final long serialVersionUID = -10782697730274462L;
	private String code;
	private String currentDate;
	
	/**
	 * Annotated with the element name "channel" for NLSChannel entries; the field stays null if
	 * innerParse never runs.
	 */
	@XmlListElement(name = "channel")
	private List<NLSChannel> channels;

	public String getCode()
	{
		return code;
	}
	
	public String getCurrentDate()
    {
        return currentDate;
    }

    public List<NLSChannel> getChannels()
	{
		return channels;
	}
	
	@Override
	protected void innerParse(String xml)
	{
		XmlObjectParser.fromXml(xml, this);
	}

}
