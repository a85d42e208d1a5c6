/*
 * Robolectric checks that a vote on a FAQ answer is stored only once. Each test prepares the
 * device through AppHost and parses the FAQ data. open() builds a fresh activity for category 1,
 * question 0. The test votes on one instance, then opens a second one to see the stored vote hide
 * both buttons.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.parsers.JSONFaqParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaqAnswerActivityTest {

    @Before
    public void setUp() {
        AppHost.device();
        // The FAQ data is parsed before every test, ahead of any activity that shows a question
        // from it.
        JSONFaqParser.parse();
    }

    private static FaqAnswerActivity open() {
        // The title below reads "1. " plus the question text, so question index 0 is shown as
        // number 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaqAnswerActivity.class)
                .putExtra("category", 1).putExtra("question", 0);
        return Robolectric.buildActivity(FaqAnswerActivity.class, intent).setup().get();
    }

    @Test
    public void voteIsStoredOnceAndCannotBeGivenAgain() {
        FaqAnswerActivity first = open();
        assertEquals("1. " + first.getString(R.string.faq_locations_q1),
                ((TextView) first.findViewById(R.id.activity_faq_answer_question_text)).getText().toString());
        first.findViewById(R.id.activity_faq_answer_feedback_positive_button).performClick();

        // The vote is stored under the category and question joined by an underscore: category 1
        // and question 0 give "1_0".
        assertTrue(UserManager.getCategoryQuestionStatus("1_0"));
        assertEquals(View.GONE, first.findViewById(R.id.activity_faq_answer_feedback_positive_button).getVisibility());

        // A new activity for the same question reads the stored vote back, so it starts with both
        // buttons gone and the thank-you message shown. The status stays true.
        FaqAnswerActivity second = open();
        assertEquals(View.GONE, second.findViewById(R.id.activity_faq_answer_feedback_negative_button).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.activity_faq_answer_feedback_positive_button).getVisibility());
        assertEquals(second.getString(R.string.faq_feedback_msg),
                ((TextView) second.findViewById(R.id.activity_faq_answer_feedback_text)).getText().toString());
        assertTrue(UserManager.getCategoryQuestionStatus("1_0"));
    }
}
