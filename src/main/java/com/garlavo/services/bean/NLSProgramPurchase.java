/*
 * Read-only serializable record of one purchase option: type, sku, name and desc strings plus
 * nested NLSProgramProduct and NLSPPV objects. It has no setters, so fields are filled
 * reflectively, for example by XmlObjectParser matching element names to field names.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSProgramPurchase implements Serializable {
    private static final long serialVersionUID = 8880976383458768633L;

    private String type;
    private String sku;
    private String name;
    private String desc;
    private NLSProgramProduct product;
    private NLSPPV ppv;

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public NLSProgramProduct getProduct() {
        return product;
    }

    public NLSPPV getPpv() {
        return ppv;
    }
}
