/*
 * Checks the first load of the Tag Manager container through GTMUtils. With ContainerSingleton's
 * cached fields cleared, getContainer must serve the shipped defaults and store the app version in
 * the app's preferences.
 */
package com.ixravel.rocketvpn.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.tagmanager.Container;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GTMUtilsTest {

    /** Tests of other screens may have loaded the container in this sandbox already: start anew. */
    @Before
    public void forgetLoadedContainer() throws Exception {
        for (String name : new String[] {"holder", "container"}) {
            Field field = ContainerSingleton.class.getDeclaredField(name);
            field.setAccessible(true);
            // The fields are static, so set takes null as its object.
            field.set(null, null);
        }
    }

    @Test
    public void firstRunServesTheShippedContainerAndStoresTheVersion() {
        Container container = GTMUtils.getContainer();

        assertEquals("location,launcher,browser,nativeAd", container.getString("cards_order"));
        assertTrue(container.getBoolean("native_ad"));
        // The cast keeps the low 32 bits, so a stored 4294967295 matches the int literal
        // 0xFFFFFFFF, which is -1.
        assertEquals(0xFFFFFFFF, (int) container.getLong("web_store_background_color"));
        // -1, the default, would mean the version was not stored.
        assertEquals(311, RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.ixravel.rocketvpn.prefs", Context.MODE_PRIVATE)
                .getInt("current_app_version", -1));
    }
}
