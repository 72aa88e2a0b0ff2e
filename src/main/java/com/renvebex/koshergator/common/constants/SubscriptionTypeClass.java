/*
 * Defines subscription plans, each carrying a string code, and how many days each plan stays
 * valid. fromString resolves a code such as "subyearly_no_ads" to YEAR_NO_ADS, while fromSource
 * resolves a constant name.
 */
package com.renvebex.koshergator.common.constants;

public class SubscriptionTypeClass {
    /**
     * YEAR_NO_ADS falls through to YEAR, so both give 365 days; MONTH gives 31 and WEEK gives 7.
     * YEAR_NEW and FOREVER match no case and return 0, and a null argument makes the switch throw
     * NullPointerException.
     */
    public static int getValidityDays(SubscriptionType subscriptionType) {
        int days = 0;
        switch (subscriptionType) {
            case YEAR_NO_ADS:
            case YEAR:
                days = 365;
                break;
            case MONTH:
                days = 31;
                break;
            case WEEK:
                days = 7;
                break;
        }

        return days;
    }

    public enum SubscriptionType {
        WEEK("subweekly"),
        MONTH("submonthly"),
        YEAR("subyearly"),
        YEAR_NO_ADS("subyearly_no_ads"),
        YEAR_NEW("subyearly_new"),
        FOREVER("forever");

        String type;

        SubscriptionType(String text) {
            this.type = text;
        }

        public String getText() {
            return type;
        }

        /**
         * Matches the constant name, not the code, ignoring case; null or unknown input returns
         * null.
         */
        public static SubscriptionType fromSource(String source) {
            if (source != null) {
                for (SubscriptionType subscriptionType : SubscriptionType.values()) {
                    if (source.equalsIgnoreCase(subscriptionType.toString())) {
                        return subscriptionType;
                    }
                }
            }
            return null;
        }

        public static SubscriptionType fromString(String text) {
            if (text != null) {
                for (SubscriptionType subscriptionType : SubscriptionType.values()) {
                    if (text.equalsIgnoreCase(subscriptionType.type)) {
                        return subscriptionType;
                    }
                }
            }
            return null;
        }
    }
}
