// Stand-in for the AdColony SDK, which is not rebuilt: called members only; no ad is ever ready.
package com.jirbo.adcolony;

public interface AdColonyNativeAdListener {
	void onAdColonyNativeAdFinished(boolean replay, AdColonyNativeAdView ad);
	void onAdColonyNativeAdStarted(boolean replay, AdColonyNativeAdView ad);
}
