/*
 * Checks JSONUserParser.parseUser on both kinds of answer. A "user" object for a paid account
 * yields the username, premium status and total data from bandwidth.total. An "error" object makes
 * it throw RocketVPNException with the same code.
 */
package com.ixravel.rocketvpn.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ixravel.rocketvpn.entities.RocketVPNUser;
import com.ixravel.rocketvpn.errors.RocketVPNException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONUserParserTest {

    @Test
    public void paidUserIsParsed() throws Exception {
        RocketVPNUser user = JSONUserParser.parseUser("{\"user\":{\"username\":\"ann@example.com\","
                + "\"accountType\":\"paid\",\"subscriptionLength\":1,\"subscriptionStart\":\"2024-01-01\","
                + "\"subscriptionEnd\":\"2024-02-01\",\"connections\":[\"us\",\"de\"],"
                + "\"bandwidth\":{\"used\":100,\"total\":500,\"min\":0}}}");

        assertEquals("ann@example.com", user.getUsername());
        // An accountType of "paid" must make the user premium.
        assertTrue(user.isPremium());
        // A delta of 0 requires the total to equal 500 exactly.
        assertEquals(500, user.getDataTotal(), 0);
    }

    @Test
    public void errorAnswerThrowsItsCode() {
        try {
            JSONUserParser.parseUser("{\"error\":{\"code\":-2}}");
            // Reached only if parseUser returns normally instead of throwing.
            fail();
        } catch (RocketVPNException e) {
            // The exception carries the code from the error object unchanged.
            assertEquals(-2, e.getErrorCode());
        }
    }
}
