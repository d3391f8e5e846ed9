/*
 * Holds the home-screen payload as six typed lists plus a code string. innerParse passes the raw
 * response and this object to XmlObjectParser.fromXml, and the getters then return whatever that
 * call stored, or null for any field it did not set.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSCategory;
import com.garlavo.services.bean.NLSDynamicLead;
import com.garlavo.services.bean.NLSMenuItem;
import com.garlavo.services.bean.NLSSport;
import com.garlavo.services.bean.NLSTeam;
import com.garlavo.services.util.XmlListElement;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;
import java.util.List;

public class NLSHomeResponse extends NLSResponse implements Serializable
{

    private static final long serialVersionUID = 1253371873687448923L;
    private String code;

    public String getCode()
    {
        return code;
    }

    /**
     * Each getter returns the stored list itself, not a copy, so a caller's edits change this
     * response too.
     */
    public List<NLSDynamicLead> getDynamicLead()
    {
        return dynamicLead;
    }

    public List<NLSTeam> getTeams()
    {
        return teams;
    }

    public List<NLSSport> getSports()
    {
        return sports;
    }

    public List<NLSCategory> getCategoryStructure()
    {
        return categoryStructure;
    }

    public List<NLSCategory> getCategoryFilters()
    {
        return categoryFilters;
    }

    public List<NLSMenuItem> getMenus()
    {
        return menus;
    }

    @XmlListElement(name = "item")
    private List<NLSDynamicLead> dynamicLead;

    @XmlListElement(name = "team")
    private List<NLSTeam> teams;

    @XmlListElement(name = "sport")
    private List<NLSSport> sports;

    /**
     * categoryStructure and categoryFilters share the element name "category", as dynamicLead and
     * menus share "item", so the annotation name alone does not tell these fields apart.
     */
    @XmlListElement(name = "category")
    private List<NLSCategory> categoryStructure;

    @XmlListElement(name = "category")
    private List<NLSCategory> categoryFilters;

    @XmlListElement(name = "item")
    private List<NLSMenuItem> menus;

    @Override
    protected void innerParse(String response)
    {
        XmlObjectParser.fromXml(response, this);
    }
}
