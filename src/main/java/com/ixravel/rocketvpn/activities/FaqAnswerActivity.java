/*
 * Shows one FAQ answer chosen by the "category" and "question" indices in the launch extras. The
 * text comes from the static JSONFaqParser.mFaqCategories list, which must already be filled
 * before this starts. Two feedback buttons log a helpful-yes or helpful-no event and save an
 * answered flag per question through UserManager. Next time the question opens, the buttons are
 * hidden and only the thank-you text is shown.
 */
package com.ixravel.rocketvpn.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.parsers.JSONFaqParser;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

public class FaqAnswerActivity extends AppCompatActivity {
    private Button negativeButton;
    private Button positiveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle params = getIntent().getExtras();
        // Bundle.getInt returns 0 when the key is missing, so a missing index shows the first
        // category or question.
        final int categoryIndex = params.getInt("category");
        final int questionIndex = params.getInt("question");
        setContentView(R.layout.activity_faq_answer);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String category = JSONFaqParser.mFaqCategories.get(categoryIndex).getCategory();
        String question = JSONFaqParser.mFaqCategories.get(categoryIndex).getQuestions().get(questionIndex).getQuestion();
        String answer = JSONFaqParser.mFaqCategories.get(categoryIndex).getQuestions().get(questionIndex).getAnswer();

        TextView txtCategory = (TextView) findViewById(R.id.activity_faq_answer_category_text);
        TextView txtQuestion = (TextView) findViewById(R.id.activity_faq_answer_question_text);
        TextView txtAnswer = (TextView) findViewById(R.id.activity_faq_answer_answer_text);
        final TextView txtFeedback = (TextView) findViewById(R.id.activity_faq_answer_feedback_text);

        txtCategory.setText(category);
        // The stored index is zero-based, so it is shown one-based: question index 0 appears as
        // "1. ...".
        txtQuestion.setText((questionIndex + 1) + ". " + question);
        txtAnswer.setText(answer);
        txtFeedback.setText(getString(R.string.faq_feedback_info));

        negativeButton = (Button) findViewById(R.id.activity_faq_answer_feedback_negative_button);
        positiveButton = (Button) findViewById(R.id.activity_faq_answer_feedback_positive_button);

        // Key is "category_question", for example "2_0" for category 2, question 0, so each
        // question has its own answered flag.
        boolean answered = UserManager.getCategoryQuestionStatus(categoryIndex + "_" + questionIndex);

        if (!answered) {
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Label is joined without a separator, for example "section_2article_0".
                    AnalyticsUtils.sendEvent("FAQ", "helpful_no", "section_" + categoryIndex + "article_" + questionIndex);

                    negativeButton.setVisibility(View.GONE);
                    positiveButton.setVisibility(View.GONE);
                    txtFeedback.setText(getString(R.string.faq_feedback_msg));
                    // Saving the flag is what hides the buttons on every later visit to this
                    // question.
                    UserManager.setCategoryQuestionStatus(categoryIndex + "_" + questionIndex, true);
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.sendEvent("FAQ", "helpful_yes", "section_" + categoryIndex + "article_" + questionIndex);
                    negativeButton.setVisibility(View.GONE);
                    positiveButton.setVisibility(View.GONE);
                    txtFeedback.setText(getString(R.string.faq_feedback_msg));
                    UserManager.setCategoryQuestionStatus(categoryIndex + "_" + questionIndex, true);
                }
            });
        } else {
            // Already answered: show only the thank-you text.
            negativeButton.setVisibility(View.GONE);
            positiveButton.setVisibility(View.GONE);
            txtFeedback.setText(getString(R.string.faq_feedback_msg));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
}
