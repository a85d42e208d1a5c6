/*
 * A dismissible disclaimer banner that inflates its layout into itself and makes links in its text
 * tappable. On close, it logs an analytics event and removes its children. The disclaimer is
 * marked as shown through UserManager as soon as the view is built, not when it is closed.
 */
package com.ixravel.rocketvpn.customviews;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;

public class EuropeDisclaimerView extends LinearLayout {


    public EuropeDisclaimerView(Context context) {
        super(context);
        init();
    }

    public EuropeDisclaimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EuropeDisclaimerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        inflate(getContext(), R.layout.customview_europe_disclaimer, this);

        ImageView imgClose = (ImageView) findViewById(R.id.customview_europe_disclaimer_imgClose);
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsUtils.sendEvent("eu_disclaimer", "click", "close");
                // Only the children go; the view stays in its parent, now empty.
                removeAllViews();
            }
        });

        TextView disclaimerText = (TextView) findViewById(R.id.customview_europe_disclaimer_txtDisclaimer);
        // LinkMovementMethod lets link spans in the text respond to taps.
        disclaimerText.setMovementMethod(LinkMovementMethod.getInstance());

        UserManager.setEuropeanDisclaimerShown();
    }
}
