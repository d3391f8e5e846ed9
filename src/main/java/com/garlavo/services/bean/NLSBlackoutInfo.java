/*
 * Carries a blackout's description text and a deny flag, read through two getters.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSBlackoutInfo implements Serializable {

    private static final long serialVersionUID = -6997050355435831133L;

    private String description;
    /**
     * Reads false until filled in, since boolean fields default to false.
     */
    private boolean isDeny;

    public boolean isDeny() {
        return isDeny;
    }

    public String getDescription() {
        return description;
    }
}
