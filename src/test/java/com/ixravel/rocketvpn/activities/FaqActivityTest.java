/*
 * Checks that the FAQ screen lists the categories shipped with the app, each with its own question
 * list. Clicking a question must start the answer screen with the category and question positions
 * as extras.
 */
package com.ixravel.rocketvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravel.rocketvpn.AppHost;
import com.ixravel.rocketvpn.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FaqActivityTest {

    @Before
    public void setUp() {
        AppHost.device();
    }

    @Test
    public void showsShippedCategoriesAndOpensTheAnswerOfAClickedQuestion() {
        FaqActivity activity = Robolectric.setupActivity(FaqActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView categories = (ListView) activity.findViewById(R.id.activity_faq_list);

        assertEquals(6, categories.getAdapter().getCount());
        // Rows are read from the laid-out list, so the second row is category index 1, the
        // locations category.
        View secondRow = categories.getChildAt(1);
        assertEquals(activity.getString(R.string.faq_category_locations),
                ((TextView) secondRow.findViewById(R.id.faq_root_item_category)).getText().toString());

        ListView questions = (ListView) secondRow.findViewById(R.id.faq_root_item_listFaqs);
        assertEquals(2, questions.getAdapter().getCount());
        questions.performItemClick(questions.getChildAt(1), 1, 1);

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqAnswerActivity.class.getName(), started.getComponent().getClassName());
        // The -1 defaults make a missing extra fail; clicking question 1 of category 1 must pass
        // both values as 1.
        assertEquals(1, started.getIntExtra("category", -1));
        assertEquals(1, started.getIntExtra("question", -1));
    }
}
