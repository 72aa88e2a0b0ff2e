package com.renvebex.koshergator.common.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.renvebex.koshergator.common.constants.SubscriptionTypeClass.SubscriptionType;

import org.junit.Test;

public class SubscriptionTypeClassTest {

    @Test
    public void validityDaysFollowTheStoredCode() {
        assertEquals(365, SubscriptionTypeClass.getValidityDays(SubscriptionType.fromString("subyearly_no_ads")));
        assertEquals(31, SubscriptionTypeClass.getValidityDays(SubscriptionType.fromString("SUBMONTHLY")));
        assertEquals(7, SubscriptionTypeClass.getValidityDays(SubscriptionType.fromSource("week")));
        assertEquals(0, SubscriptionTypeClass.getValidityDays(SubscriptionType.FOREVER));
        assertNull(SubscriptionType.fromString("unknown"));
    }
}
