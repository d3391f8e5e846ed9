/*
 * Describes one item sold as a bundle: its type, SKU, numeric id, name and description, plus two
 * NLSPrice values for the price and the discount. Only getters exist, so this class reads an
 * instance and offers no way to change it.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

public class NLSBundlePurchase implements Serializable {

    private static final long serialVersionUID = -8970098717166994749L;

    private String type;
    private String sku;
    private int id;
    private String name;
    private String desc;
    private NLSPrice price;
    private NLSPrice discount;

    public String getType() {
        return type;
    }

    public String getSku() {
        return sku;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public NLSPrice getPrice() {
        return price;
    }

    public NLSPrice getDiscount() {
        return discount;
    }
}
