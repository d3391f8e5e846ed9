/*
 * Holds one page of program search results with its paging data, search criteria and a code, all
 * filled by a single XmlObjectParser.fromXml call on this object.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSCriteria;
import com.garlavo.services.bean.NLSProgram;
import com.garlavo.services.bean.NLSProgramPaging;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSSearchResponse extends NLSResponse implements Serializable
{
	
	private static final long serialVersionUID = 7809552260535928991L;
	
	private String code;
	private NLSProgramPaging paging;
	
	@XmlListElement(name = "program")
	private List<NLSProgram> programs;

	private NLSCriteria criteria;

	public String getCode()
    {
        return code;
    }
	
	public NLSProgramPaging getPaging()
	{
		return paging;
	}

	public NLSCriteria getCriteria() {
		return criteria;
	}

	/**
	 * Returns the stored list itself, not a copy; it is null if parsing set no programs.
	 */
	public List<NLSProgram> getPrograms()
	{
		return programs;
	}

	@Override
	protected void innerParse(String json)
	{
		XmlObjectParser.fromXml(json, this);
	}

}
