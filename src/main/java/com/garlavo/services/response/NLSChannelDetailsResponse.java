/*
 * Holds one channel's details, among them an access note, blackout data and an EPG flag, filled
 * from the reply XML by XmlObjectParser.fromXml.
 */
package com.garlavo.services.response;

import com.garlavo.services.NLSResponse;
import com.garlavo.services.bean.NLSBlackoutInfo;
import com.garlavo.services.util.XmlObjectParser;

import java.io.Serializable;

public class NLSChannelDetailsResponse extends NLSResponse implements Serializable {

    private static final long serialVersionUID = 2911397616943300598L;

    private String code;

    private int id;

    private String seoName;

    private String name;

    private String description;

    private String extId;

    private String noAccess;

    private NLSBlackoutInfo blackout;

    private boolean epg;

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }

    public String getSeoName() {
        return seoName;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEpg() {
        return epg;
    }

    public String getExtId() {
        return extId;
    }

    public String getNoAccess() {
        return noAccess;
    }

    public NLSBlackoutInfo getBlackout() {
        return blackout;
    }

    @Override
    protected void innerParse(String result) {
        // The getters read what fromXml writes here, and before innerParse runs they return Java
        // defaults: null, zero or false.
        XmlObjectParser.fromXml(result, this);
    }
}
