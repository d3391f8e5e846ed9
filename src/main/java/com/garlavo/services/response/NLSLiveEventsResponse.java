/*
 * Carries a program list and a current-date string, both filled when innerParse passes the XML and
 * this object to XmlObjectParser.fromXml.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSLiveEventsResponse extends NLSResponse implements Serializable
{
	
	private static final long serialVersionUID = -8978657927093873357L;
	private String currentDate;
	
	@XmlListElement(name = "program")
	private List<NLSProgram> programs;
	
	/**
	 * The date is kept as raw text; nothing here parses it into a date value.
	 */
	public String getCurrentDate()
	{
		return currentDate;
	}

	public List<NLSProgram> getPrograms()
	{
		return programs;
	}

	@Override
	protected void innerParse(String xml)
	{
		XmlObjectParser.fromXml(xml, this);
	}

}
