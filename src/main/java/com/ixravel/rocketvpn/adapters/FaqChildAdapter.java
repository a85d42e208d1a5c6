/*
 * Supplies the numbered questions of one FAQ category to a ListView, reusing row views through a
 * holder kept in the view's tag. The count and the rows read the list given to addAll, so a list
 * has to be set before the view asks for them.
 */
package com.ixravel.rocketvpn.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.FaqQuestion;

import java.util.List;

public class FaqChildAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<FaqQuestion> questions;

    public FaqChildAdapter(Context context) {
        this.context = context;
    }

    public class ParentListItem {
        TextView textView;
    }

    /**
     * Keeps the given list rather than copying it, then asks the view to redraw.
     */
    public void addAll(List<FaqQuestion> questions){
        this.questions = questions;
        this.notifyDataSetChanged();
    }

    /**
     * Does nothing before addAll. Otherwise it empties the stored list, which is the caller's list
     * too.
     */
    public void clearAll(){
        if (questions != null) {
            this.questions.clear();
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ParentListItem holder;
        if (convertView == null) {
            holder = new ParentListItem();
            inflater = LayoutInflater.from(this.context);
            convertView = inflater.inflate(R.layout.faq_child_item, null, false);
            holder.textView = (TextView) convertView.findViewById(R.id.faq_child_item_listQuestions);
            convertView.setTag(holder);
        } else {
            holder = (ParentListItem) convertView.getTag();
        }
        // Numbering starts at 1, e.g. position 0 is shown as "1. " followed by its question.
        holder.textView.setText((position + 1) + ". " + questions.get(position).getQuestion());
        return convertView;
    }

}
