/*
 * Three platform kinds, each with a display label; fromString looks up by label and fromSource by
 * constant name, both ignoring case and returning null when nothing matches.
 */
package com.renvebex.koshergator.common.constants;

public enum PlatformType {
    FREE_TRIAL("free trial"),
    ANDROID("Android"),
    IOS("iOS");

    String s;

    private PlatformType(String text) {
        this.s = text;
    }

    public String getText() {
        return this.s;
    }

    /**
     * For example, "IOS" or "ios" returns IOS, and "Free Trial" returns FREE_TRIAL.
     */
    public static PlatformType fromString(String text) {
        if (text != null) {
            for (PlatformType b : PlatformType.values()) {
                if (text.equalsIgnoreCase(b.s)) {
                    return b;
                }
            }
        }
        return null;
    }

    public static PlatformType fromSource(String text) {
        if (text != null) {
            for (PlatformType b : PlatformType.values()) {
                if (text.equalsIgnoreCase(b.toString())) {
                    return b;
                }
            }
        }
        return null;
    }
}
