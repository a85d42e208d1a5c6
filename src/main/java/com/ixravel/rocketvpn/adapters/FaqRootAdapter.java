/*
 * Lists FAQ categories, each row holding a title and a nested FaqListViewCustom of that category's
 * questions. Every getView builds a new FaqChildAdapter and click listener for the row's category,
 * so a recycled row never shows questions left from another category. Tapping a question sends an
 * analytics event and opens FaqAnswerActivity with the category and question indices as extras.
 */
package com.ixravel.rocketvpn.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.activities.FaqAnswerActivity;
import com.ixravel.rocketvpn.customviews.FaqListViewCustom;
import com.ixravel.rocketvpn.entities.FaqCategory;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

import java.util.List;

public class FaqRootAdapter extends BaseAdapter implements ListAdapter {

    private List<FaqCategory> categories;
    private Context context;
    private LayoutInflater inflater;

    public FaqRootAdapter(List<FaqCategory> categories, Context ctx) {
        this.categories = categories;
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
    }

    public class ChildListViewItem {
        TextView categoryView;
        FaqListViewCustom faqList;
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Object getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int category, View convertView, ViewGroup parent) {

        ChildListViewItem holder;
        if (convertView == null) {
            holder = new ChildListViewItem();

            // Inflating with a null parent means the layout params on the root of faq_root_item
            // are not applied.
            convertView = inflater.inflate(R.layout.faq_root_item, null, false);
            holder.categoryView = (TextView) convertView.findViewById(R.id.faq_root_item_category);
            holder.faqList = (FaqListViewCustom) convertView.findViewById(R.id.faq_root_item_listFaqs);

            convertView.setTag(holder);
        } else {
            holder = (ChildListViewItem) convertView.getTag();
        }

        // A new child adapter is built on every bind, so categories never share a child adapter or
        // its list.
        FaqChildAdapter childAdapter = new FaqChildAdapter(this.context);
        childAdapter.addAll(categories.get(category).getQuestions());

        holder.faqList.setAdapter(childAdapter);

        holder.categoryView.setText(categories.get(category).getCategory());
        final ListView listView = holder.faqList;
        // The listener is replaced on every bind and captures category, so a click always reports
        // the category the row now shows.
        holder.faqList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int question, long id) {
                // The list's selected item is checked before the activity starts and unchecked
                // again after startActivity returns.
                listView.setItemChecked(listView.getSelectedItemPosition(), true);

                // track Analytics
                AnalyticsUtils.sendEvent("FAQ", "section_" + category, "article_" + question);

                // Both extras are plain indices, e.g. the third question of the first category
                // sends 0 and 2, which the analytics event above reports as section_0 and
                // article_2.
                Intent intent = new Intent(context, FaqAnswerActivity.class);
                intent.putExtra("category", category);
                intent.putExtra("question", question);
                context.startActivity(intent);
                listView.setItemChecked(listView.getSelectedItemPosition(), false);
            }
        });

        return convertView;
    }
}
