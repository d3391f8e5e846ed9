/*
 * Carries one product's fields as plain strings with a getter and setter each, so a parser can set
 * them one element at a time in any order; fields never set stay null.
 */
package com.garlavo.services.bean;

import java.io.Serializable;

/**
 * A purchasable product, filled element by element by NLSGetProductsResponse; the price is kept
 * as text.
 */
public class NLSProduct implements Serializable {

    /**
     * Fixed serial version, so serialized products stay readable while the field set stays
     * compatible.
     */
    private static final long serialVersionUID = 6029183746510293847L;

    private String productType;
    private String sku;
    private String id;
    private String name;
    private String description;
    /**
     * Stored as the text received, not parsed into a number; pair it with currency when showing or
     * comparing prices.
     */
    private String price;
    private String currency;

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }
}
