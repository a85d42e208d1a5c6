/*
 * Checks the hits that AnalyticsUtils.sendEvent sends through the app's tracker. A labelled event
 * carries category, action, label and "free_user" in cd1, and an unlabelled one sets neither label
 * nor value.
 */
package com.ixravel.rocketvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.RocketVPNApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

    @Before
    public void setUp() {
        AppHost.device();
    }

    private static Map<String, String> lastHit() {
        List<Map<String, String>> hits = ((RocketVPNApplication) RocketVPNApplication.getAppContext())
                .getTracker().getSentHits();
        // The newest hit; with none sent, the index is -1 and get throws.
        return hits.get(hits.size() - 1);
    }

    @Test
    public void sendEventSendsCategoryActionLabelAndFreeUserDimension() {
        AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_HOME, AnalyticsUtils.ACTION_CLICK, AnalyticsUtils.LABEL_CONNECT);

        Map<String, String> hit = lastHit();
        assertEquals("home", hit.get("category"));
        assertEquals("click", hit.get("action"));
        assertEquals("connect", hit.get("label"));
        // cd1 is the first custom dimension in the hit map.
        assertEquals("free_user", hit.get("cd1"));
    }

    @Test
    public void sendEventWithoutLabelLeavesLabelAndValueUnset() {
        AnalyticsUtils.sendEvent(AnalyticsUtils.CATEGORY_HOME, AnalyticsUtils.ACTION_SHOW);

        Map<String, String> hit = lastHit();
        assertEquals("show", hit.get("action"));
        // containsKey, unlike a null check on get, also fails on a key mapped to null.
        assertFalse(hit.containsKey("label"));
        assertFalse(hit.containsKey("value"));
    }
}
