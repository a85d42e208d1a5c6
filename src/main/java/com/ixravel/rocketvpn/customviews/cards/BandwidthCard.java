/*
 * Shows bandwidth use as a card: it inflates its layout, keeps references to two labels, a
 * reservoir graphic and an upgrade button, and forwards taps on the button to a host activity. The
 * host must call setListener with an activity that implements iBandwidthView; taps before that do
 * nothing. setData does its work 500 ms later on the UI thread and reads the plan total from
 * UserManager.getTotalBandwidth().
 */
package com.ixravel.rocketvpn.customviews.cards;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.customviews.ReservoirView;
import com.ixravel.rocketvpn.managers.UserManager;

public class BandwidthCard extends LinearLayout {

  public static final String GTM_ID = "bandwidth";
  TextView usedText;
  TextView remainingText;
  ReservoirView reservoirView;
  private TextView upgradeButton;
  iBandwidthView listener;

  public BandwidthCard(Context context) {
    super(context);
    initViews();
  }

  public BandwidthCard(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public BandwidthCard(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initViews();
  }

  public void setListener(Activity activity) {
    // The cast throws ClassCastException if the activity does not implement iBandwidthView.
    this.listener = (iBandwidthView) activity;
  }

  private void initViews() {
    inflate(getContext(), R.layout.bandwidth_card_layout, this);
    this.setBackgroundResource(R.drawable.card_bg);
    usedText = findViewById(R.id.usedText);
    remainingText = findViewById(R.id.remainingText);
    reservoirView = findViewById(R.id.bandwidth_reservoir);
    upgradeButton = findViewById(R.id.upgrade_button);
    upgradeButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onUpgradeToUnlimitedClicked();
        }
      }
    });
  }

  public void setData(final float bytesUsed) {
    // Each call schedules its own delayed update, so when calls overlap the one that runs last
    // sets the labels.
    usedText.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Bytes to megabytes, rounded to two decimals
        float bw = bytesUsed / 1048576f;
        // Math.round returns an int, so for example 1.2345 MB becomes 123.45, rounds to 123, then
        // 1.23.
        bw = (float) Math.round(bw * 100) / 100;
        float totalBw = (float) UserManager.getTotalBandwidth() / 1048576f;
        totalBw = (float) Math.round(totalBw * 100) / 100;
        float remainingBw = totalBw - bw;
        // The subtraction is rounded again because float arithmetic can bring back extra digits.
        remainingBw = (float) Math.round(remainingBw * 100) / 100;
        if (remainingBw <= 0) {
          remainingBw = 0;
        }
        // Clamping used to the total keeps the reservoir from overfilling. For example, with a
        // total of 100 and 120.5 used, remaining is 0 and used is shown as 100.
        if (bw >= totalBw) {
          bw = totalBw;
        }
        usedText.setText((bw) + "MB");
        remainingText.setText((remainingBw) + "MB");
        reservoirView.setData(bw, totalBw);
      }
    }, 500);
  }

  public interface iBandwidthView {
    void onUpgradeToUnlimitedClicked();
  }
}
