/*
 * Checks two VPNManager lookups. Coordinates come from the servers file shipped with the app, with
 * null for a code it lacks. initServerFlags fills the static sFlags map from lower-case country
 * codes to drawables whose resource names are the upper-case codes, and leaves out codes with no
 * drawable.
 */
package com.ixravel.rocketvpn.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.bradaza.caketube.pojo.ServerItem;
import com.ixravel.rocketvpn.entities.DefaultServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VPNManagerTest {

    private static ServerItem server(String country) {
        ServerItem server = new ServerItem();
        server.setCountry(country);
        return server;
    }

    @Test
    public void coordinatesComeFromTheShippedServersFile() {
        DefaultServers.Servers.Coordinates coordinates = VPNManager.getServerLatLong("gb");
        // The latitude is held as a string, so it is parsed and compared within 0.1.
        assertEquals(51.5, Double.parseDouble(coordinates.getLatitude()), 0.1);
        // An unknown code yields null rather than throwing.
        assertNull(VPNManager.getServerLatLong("xx"));
    }

    @Test
    public void flagsAreFoundByUpperCaseCountryCode() {
        VPNManager.initServerFlags(new ArrayList<>(Arrays.asList(server("jp"), server("xx"))));
        // The key stays lower-case ("jp"), while the drawable found is named "JP".
        assertEquals("JP", RuntimeEnvironment.getApplication().getResources().getResourceEntryName(VPNManager.sFlags.get("jp")));
        // A country with no matching drawable gets no entry, not a null or default value.
        assertFalse(VPNManager.sFlags.containsKey("xx"));
    }
}
