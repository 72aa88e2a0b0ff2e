/*
 * Four product categories, each paired with a lowercase label; fromString matches the label and
 * fromSource the constant name, both ignoring case and returning null on null input or no match.
 */
package com.renvebex.koshergator.common.constants;

import java.io.Serializable;

public enum ProductType implements Serializable{
    KOSHER("kosher"),
    HALAL("halal"),
    GF("glutenfree"),
    HIPSTER("hipster");

    String s;

    private ProductType(String text) {
        this.s = text;
    }

    public String getText() {
        return this.s;
    }

    /**
     * Label lookup: "glutenfree" returns GF, while "gf" returns null here and matches only through
     * fromSource.
     */
    public static ProductType fromString(String text) {
        if (text != null) {
            for (ProductType b : ProductType.values()) {
                if (text.equalsIgnoreCase(b.s)) {
                    return b;
                }
            }
        }
        return null;
    }

    public static ProductType fromSource(String text) {
        if (text != null) {
            for (ProductType b : ProductType.values()) {
                if (text.equalsIgnoreCase(b.toString())) {
                    return b;
                }
            }
        }
        return null;
    }
}
