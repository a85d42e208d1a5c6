/*
 * The consent disclaimer screen, which leads on to HomeActivity. Accept saves that the disclaimer
 * was shown, opens HomeActivity and closes this screen. Manage settings opens
 * GDPRDataSetingsActivity for result 1001, and only a RESULT_OK there counts as accepting. The
 * full-policy link opens in an outside viewer. A one-time layout listener pads a spacer so the
 * content fills the scroll view's height.
 */
package com.ixravel.rocketvpn.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.managers.UserManager;

public class GDPRDisclaimerActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdprdisclaimer);

        findViewById(R.id.tv_accept).setOnClickListener(this);
        findViewById(R.id.tv_manage_settings).setOnClickListener(this);
        findViewById(R.id.tv_show_full_policy).setOnClickListener(this);

        final View spaceView = findViewById(R.id.space);
        // Heights are only known after the first layout pass, so the spacer is sized in a layout
        // listener.
        spaceView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so that resizing the spacer does not fire this listener again.
                spaceView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                ViewGroup.LayoutParams spaceViewLayoutParams = spaceView.getLayoutParams();
                // Assumes the spacer sits in a LinearLayout that is a direct child of a
                // ScrollView; any other layout makes these casts throw.
                int scrollViewHeight = ((ScrollView) spaceView.getParent().getParent()).getHeight();
                int contentViewHeight = ((LinearLayout) spaceView.getParent()).getHeight();
                // The spacer takes up the slack: with a 1800 px scroll view and 1500 px of content
                // it becomes 300 px tall. If the content is taller, nothing changes and the
                // content scrolls.
                if (scrollViewHeight > contentViewHeight) {
                    spaceViewLayoutParams.height = scrollViewHeight - contentViewHeight;
                    spaceView.setLayoutParams(spaceViewLayoutParams);
                }

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_accept:
                UserManager.setGDPRDisclaimerShown(true);
                startActivity(new Intent(this, HomeActivity.class));
                finish();
                break;

            case R.id.tv_show_full_policy:
                // ACTION_VIEW hands the policy page to whatever app handles the link; this screen
                // stays open.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://vendor.example/privacy_policy.html"));
                startActivity(intent);
                break;

            case R.id.tv_manage_settings:
                startActivityForResult(new Intent(this, GDPRDataSetingsActivity.class), 1001);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an accepted settings screen counts as consent. Cancelling there returns here with
        // the disclaimer still unaccepted.
        if(requestCode == 1001 && resultCode == RESULT_OK) {
            //settings set for data collection
            UserManager.setGDPRDisclaimerShown(true);
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, GDPRDisclaimerActivity.class);
        context.startActivity(intent);
    }
}
