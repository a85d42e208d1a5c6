/*
 * Parses the FAQ shipped with the app through JSONFaqParser.parse(), which fills the static
 * mFaqCategories list that the test then reads directly. It expects six categories, each with at
 * least one question. The first category's title and first answer must equal resolved string
 * resources. No title, question or answer may still contain an "@string" reference.
 */
package com.ixravel.rocketvpn.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.FaqCategory;
import com.ixravel.rocketvpn.entities.FaqQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JSONFaqParserTest {

    @Test
    public void shippedFaqResolvesEveryStringName() {
        JSONFaqParser.parse();

        // The count of six belongs to the shipped file; changing the file means changing this
        // number.
        assertEquals(6, JSONFaqParser.mFaqCategories.size());
        FaqCategory first = JSONFaqParser.mFaqCategories.get(0);
        // The parser resolves resource names, so the title matches the localized string and not
        // its name.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.faq_category_connecting),
                first.getCategory());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.faq_connecting_a1),
                first.getQuestions().get(0).getAnswer());
        for (FaqCategory category : JSONFaqParser.mFaqCategories) {
            assertFalse(category.getQuestions().isEmpty());
            // Leftover "@string" text would mean a name that failed to resolve and would be shown
            // to the user as is.
            assertFalse(category.getCategory().contains("@string"));
            for (FaqQuestion question : category.getQuestions()) {
                assertFalse(question.getQuestion().contains("@string"));
                assertFalse(question.getAnswer().contains("@string"));
            }
        }
    }
}
