/*
 * Holds a price as three Strings: currency, amount and display text. The amount is not numeric
 * here, so any arithmetic needs parsing by the caller.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSPrice implements Serializable {

    private static final long serialVersionUID = -6610558563520788115L;

    private String currency;
    private String amount;
    private String display;

    public String getCurrency() {
        return currency;
    }

    public String getAmount() {
        return amount;
    }

    public String getDisplay() {
        return display;
    }
}
