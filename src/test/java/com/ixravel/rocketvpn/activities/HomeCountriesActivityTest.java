package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bradaza.caketube.pojo.ServerItem;
import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.VPNManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeCountriesActivityTest {

    @Before
    public void setUp() {
        AppHost.device();
    }

    private static ServerItem server(String country) {
        ServerItem item = new ServerItem();
        item.setCountry(country);
        return item;
    }

    @Test
    public void clickMakesTheServerCurrentAndAnswersOk() {
        ArrayList<ServerItem> servers = new ArrayList<>();
        servers.add(server("de"));
        servers.add(server("fr"));
        // The list home stored after its last server load.
        VPNManager.storeRocketVpnServers(servers);
        VPNManager.setCurrentServer(server("de"));

        HomeCountriesActivity activity = Robolectric.buildActivity(HomeCountriesActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycler_locations);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.location_selected).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.location_selected).getVisibility());

        list.getChildAt(1).performClick();

        assertEquals("fr", VPNManager.getCurrentServer().getCountry());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
