package com.renvebex.koshergator.common.models;

/**
 * A shop source row; code is a ShopSources constant name and the key of its on/off preference.
 */
public class ShopSource {

    private int id;
    private String name;
    private String code;

    public ShopSource() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
