// Stand-in for the AdColony SDK, which is not rebuilt: called members only; no ad is ever ready.
package com.jirbo.adcolony;

public interface AdColonyNativeAdMutedListener {
	void onAdColonyNativeAdMuted(AdColonyNativeAdView ad, boolean isMuted);
}
