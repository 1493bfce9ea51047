// Stand-in for the AdColony SDK, which is not rebuilt: called members only; no ad is ever ready.
package com.jirbo.adcolony;

import android.app.Activity;
import android.view.View;

public class AdColonyNativeAdView extends View {
	final int width;

	public AdColonyNativeAdView(Activity activity, String zoneId, int width) {
		super(activity);
		this.width = width;
	}

	/**
	 * Always false here. AdColony returns true once the ad is ready.
	 */
	public boolean isReady() {
		return false;
	}

	public AdColonyNativeAdView withListener(AdColonyNativeAdListener listener) {
		return this;
	}

	public AdColonyNativeAdView withMutedListener(AdColonyNativeAdMutedListener listener) {
		return this;
	}

	public int getNativeAdWidth() {
		return width;
	}

	public int getNativeAdHeight() {
		return width * 9 / 16;
	}

	public String getAdvertiserName() {
		return "";
	}

	public void destroy() {
	}
}
