/*
 * Checks JSONBillingParser. A product array parses into BillingProduct values whose natural order
 * follows "position", including the nested period. A purchase-verification answer maps its error
 * code to a VerifyPurchaseResult: -6 to ASSOCIATED_WITH_ANOTHER_USER and -1 to ERROR.
 */
package com.ixravel.rocketvpn.parsers;

import static org.junit.Assert.assertEquals;

import com.ixravel.rocketvpn.entities.BillingProduct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JSONBillingParserTest {

    @Test
    public void productsSortByPosition() throws Exception {
        // BillingManager.restoreProducts sorts the parsed list; position 0 is the reference product.
        List<BillingProduct> products = JSONBillingParser.parseProducts("["
                + "{\"sku\":\"year\",\"position\":1,\"specialOffer\":true,\"period\":{\"name\":\"year\",\"value\":1}},"
                + "{\"sku\":\"month\",\"position\":0,\"specialOffer\":false,\"period\":{\"name\":\"month\",\"value\":1}}]");
        // The products are listed with position 1 first, so only sorting by position can put
        // "month" first.
        Collections.sort(products);

        assertEquals("month", products.get(0).getSku());
        // The nested period object is parsed into the product's period name.
        assertEquals("year", products.get(1).getPeriod().getName());
    }

    @Test
    public void purchaseOfAnotherUserIsReported() throws Exception {
        assertEquals(JSONBillingParser.VerifyPurchaseResult.ASSOCIATED_WITH_ANOTHER_USER,
                JSONBillingParser.parseVerifyPurchase("{\"error\":{\"code\":-6}}"));
        // Any other code tried here, -1, falls to the general ERROR result.
        assertEquals(JSONBillingParser.VerifyPurchaseResult.ERROR,
                JSONBillingParser.parseVerifyPurchase("{\"error\":{\"code\":-1}}"));
    }
}
