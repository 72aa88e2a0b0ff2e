/*
 * Carries only the subscription type. ServerFunctions.saveSubscription reads the type's text, and
 * a null type leaves subscriptionType out of that request.
 */
package com.renvebex.koshergator.common;

import com.renvebex.koshergator.common.constants.SubscriptionTypeClass;

/**
 * A purchased subscription on its way to the server.
 */
public class Subscription {

    private SubscriptionTypeClass.SubscriptionType subscriptionType;

    public Subscription() {
    }

    public SubscriptionTypeClass.SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionTypeClass.SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }
}
