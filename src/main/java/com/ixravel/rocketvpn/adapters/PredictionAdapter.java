/*
 * Lists search predictions as URLs in a RecyclerView and bolds the first place the typed keyword
 * appears in each URL, ignoring case. A row tap passes the prediction at its layout position to
 * the PredictionListener, which each row reaches through a weak reference to the adapter.
 */
package com.ixravel.rocketvpn.adapters;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.entities.Prediction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class PredictionAdapter extends RecyclerView.Adapter<PredictionAdapter.ViewHolder>{
    private ArrayList<Prediction> predictions;
    private PredictionListener listener;
    public PredictionAdapter(PredictionListener listener,ArrayList<Prediction> predictions) {
        this.predictions = predictions;
        this.listener = listener;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.browser_search_prediction_item, parent, false);
        return new ViewHolder(this,itemView);
    }
    @Override
    public int getItemCount() {
        return predictions.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Prediction p = predictions.get(position);
        String url = p.getUrl();
        String keyword = p.getKeyword();
        // Only URLs that contain the keyword get a span, and all others are set as plain text.
        if(url.toLowerCase().contains(keyword.toLowerCase())) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // A keyword that is empty or made only of spaces marks nothing, so the URL is shown
            // unstyled.
            if (keyword.length() > 0 && !keyword.trim().equals("")) {
                String wholeUrl = url.toLowerCase(Locale.US);
                String keyText = keyword.toLowerCase(Locale.US);
                // The match is found in lower-case copies, but the span is set at the same offsets
                // on the original URL. For example, url "Example.com/News" with keyword "news"
                // gives start 12 and end 16, so "News" is bolded.
                int start = wholeUrl.indexOf(keyText);
                int end = start + keyText.length();
                // start is -1 when the Locale.US copy has no match, and the URL is then shown
                // unstyled.
                if(start < 0 || end < 0) {
                    sb.append(url);
                } else {
                    if (start >= 0 && end >= 0) {
                        sb.append(url);
                        // The span covers start up to but not including end.
                        sb.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
                    }
                }
            } else {
                sb.append(url);
            }
            holder.urlView.setText(sb);
        }else {
            holder.urlView.setText(url);
        }
    }

    public interface PredictionListener {
        void onPredictionItemClicked(Prediction item);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView urlView;
        /**
         * A weak reference keeps a row retained by the view from holding the adapter alive, and
         * once it is cleared, taps do nothing.
         */
        public WeakReference<PredictionAdapter> refAdapter;
        public ViewHolder(PredictionAdapter adapter, View itemView) {
            super(itemView);
            this.refAdapter = new WeakReference<>(adapter);
            this.urlView = (TextView)itemView.findViewById(R.id.browser_search_prediction_item_txtUrl);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PredictionAdapter a = refAdapter.get();
                    if(a != null && a.listener != null) {
                        // getLayoutPosition is the position as last laid out, and it is used
                        // directly as the index into predictions.
                        int p = getLayoutPosition();
                        Prediction item = a.predictions.get(p);
                        a.listener.onPredictionItemClicked(item);
                    }
                }
            });
        }
    }
}
