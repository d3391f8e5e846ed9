/*
 * Pairs a list of NLSDynamicLead items with a list of NLSProgram live events. Both lists have
 * getters and setters and stay null until set, so callers must check before iterating.
 */
package com.garlavo.services.bean;

import java.io.Serializable;
import java.util.List;

public class NLSHome implements Serializable {

    private static final long serialVersionUID = 5589631222168330695L;

    private List<NLSDynamicLead> dynamicLead;
    private List<NLSProgram> liveEvents;

    public List<NLSDynamicLead> getDynamicLead() {
        return dynamicLead;
    }

    public void setDynamicLead(List<NLSDynamicLead> dynamicLead) {
        this.dynamicLead = dynamicLead;
    }

    public List<NLSProgram> getLiveEvents() {
        return liveEvents;
    }

    public void setLiveEvents(List<NLSProgram> liveEvents) {
        this.liveEvents = liveEvents;
    }
}
