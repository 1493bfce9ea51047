// Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt: called members only; no ad ever loads.
package com.google.android.gms.ads;

public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
