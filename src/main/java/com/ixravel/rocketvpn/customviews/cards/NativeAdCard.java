/*
 * Shows one MoPub native ad inside a card. The constructor inflates the card, builds the ad loader
 * and registers a renderer bound to the ad layout's views; loadNativeAds then starts the request.
 * When an ad arrives, its rendered view is added to the card, the caller is told, and the time
 * since the card was built is sent to analytics.
 */
package com.ixravel.rocketvpn.customviews.cards;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixravel.rocketvpn.R;
import com.ixravel.rocketvpn.RocketVPNApplication;
import com.ixravel.rocketvpn.utils.AnalyticsUtils;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.ViewBinder;

/**
 * Native ad card; every constructor sets up the ad request through the one-argument one.
 */
public class NativeAdCard extends LinearLayout {

	public static final String GTM_ID = "nativeAd";

	public NativeAdCard(Context context, AttributeSet attrs, int defStyleAttr) {
		// The card sets its own look, so the attributes are not read.
		this(context);

	}

	public interface onAdLoadedListener {
		void onAdLoaded();
	}

	public static final String TAG = "NativeAdCard";

	public onAdLoadedListener mAdLoadedListener;
	private MoPubNative moPubNative;
	private ViewBinder viewBinder;

	/**
	 * The context must be an Activity, since the loader below is created with a cast to it.
	 */
	public NativeAdCard(final Context context) {
		super(context);

		final long startTime = System.currentTimeMillis();

		View inflatedView = inflate(getContext(), R.layout.customview_native_ad_express, this);
		inflatedView.setBackgroundResource(R.drawable.img_ad_card);

		final LinearLayout globalLayout = (LinearLayout) inflatedView.findViewById(R.id.customview_native_ad_express_llyGlobal);

		final MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
			@Override
			public void onNativeLoad(final NativeAd nativeAd) {

				AdapterHelper adapterHelper = new AdapterHelper(context, 0, 2);
				View adView = adapterHelper.getAdView(null, globalLayout, nativeAd, viewBinder);
				globalLayout.addView(adView);

				mAdLoadedListener.onAdLoaded();
				final long finishTime = System.currentTimeMillis();
				// The timing starts at construction, not at the request: a card built at 1000 ms
				// and loaded at 3500 ms reports 2500 ms.
				AnalyticsUtils.sendTiming("loading", finishTime - startTime, "ad", "native_ad");
			}

			// A failure adds no view and never calls the listener.
			@Override
			public void onNativeFail(final NativeErrorCode errorCode) {
			}
		};

		moPubNative = new MoPubNative((Activity) context, RocketVPNApplication.getAppContext()
				.getString(R.string.native_express_ad_unit_id), moPubNativeNetworkListener);

		viewBinder = new ViewBinder.Builder(R.layout.customview_native_ad)
				.textId(R.id.customview_native_ad_txtBody)
				.iconImageId(R.id.customview_native_ad_imgLogo)
				.titleId(R.id.customview_native_ad_txtHeadline)
				.callToActionId(R.id.customview_native_ad_txtAction)
				.privacyInformationIconImageId(R.id.customview_native_ad_imgPrivacyInfo)
				.build();

		// The renderer must be registered before makeRequest, so a loaded ad can be drawn with
		// these view ids.
		moPubNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
	}

	/**
	 * The listener is stored before the request starts, so it is in place when onNativeLoad calls
	 * it.
	 */
	public void loadNativeAds(onAdLoadedListener listener) {
		this.mAdLoadedListener = listener;
		moPubNative.makeRequest();
	}

}
