/*
 * Loads the FAQ bundled as the raw resource faq into the shared static list mFaqCategories; the
 * resource is a JSON array of categories, each holding a list of question/answer pairs. Any
 * question, answer or category containing "@string" is replaced by the app string of that name, so
 * the text follows the device language. parse() empties the list and refills it in place, so
 * callers already holding the list see the new contents. Read and JSON errors are only logged, and
 * they leave whatever categories were added before the failure.
 */
package com.ixravel.rocketvpn.parsers;

import android.content.res.Resources;
import android.util.Log;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.entities.FaqCategory;
import com.ixravel.rocketvpn.entities.FaqQuestion;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON parser for {@link com.ixravel.rocketvpn.entities.FaqCategory} and
 * {@link FaqQuestion}.
 */
public class JSONFaqParser {

    /**
     * Shared by every caller and filled only by parse(); it stays empty until parse() has run.
     */
    public static List<FaqCategory> mFaqCategories = new ArrayList<>();

    /**
     * Get json raw file under directory raw and parsed them to FaqCategory.
     * All json string will be put in a list called @Link mFaqCategories
     */

    public static void parse() {
        String packageName = RocketVPNApplication.getAppContext().getPackageName();
        Resources resources = RocketVPNApplication.getAppContext().getResources();

        if (mFaqCategories != null) {
            mFaqCategories.clear();
        }

        try {
            InputStream inputStream = resources.openRawResource(R.raw.faq);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();

            String json = new String(buffer, "UTF-8");
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                JSONArray questions = jsonObject.getJSONArray("list");
                List<FaqQuestion> faqQuestions = new ArrayList<>();
                for (int j = 0; j < questions.length(); j++) {
                    JSONObject faqQuestion = questions.getJSONObject(j);
                    String question = faqQuestion.getString("question");
                    String answer = faqQuestion.getString("answer");
                    // The resource name is the text after the first slash, so "@string/faq_q1"
                    // looks up the string resource faq_q1 in this package.
                    if (question.contains("@string")) {
                        int questionId = resources.getIdentifier(
                                packageName + ":string/" + question.split("/")[1]
                                , null
                                , null);
                        question = resources.getString(questionId);
                    }
                    if (answer.contains("@string")) {
                        int answerId = resources.getIdentifier(
                                packageName + ":string/" + answer.split("/")[1]
                                , null
                                , null);
                        answer = resources.getString(answerId);
                    }
                    faqQuestions.add(new FaqQuestion(question, answer));
                }
                String faqCategory = jsonObject.getString("category");
                // A category name follows the same "@string/name" rule as questions and answers;
                // otherwise it is kept as written, and each array entry adds exactly one category
                // in file order.
                if (faqCategory.contains("@string")) {
                    int category = resources.getIdentifier(
                            packageName + ":string/" + faqCategory.split("/")[1]
                            , null
                            , null);
                    faqCategory = resources.getString(category);
                    mFaqCategories.add(new FaqCategory(faqCategory, faqQuestions));
                } else {
                    faqCategory = jsonObject.getString("category");
                    mFaqCategories.add(new FaqCategory(faqCategory, faqQuestions));
                }
            }
        } catch (IOException e) {
            // Errors are logged rather than thrown, so callers get no signal beyond a list that
            // may be empty or cut short.
            Log.e("parse", "Open Faq json file error!");
        } catch (JSONException e) {
            Log.d("parse", "Parse Faq json file error!");
        }
    }
}
