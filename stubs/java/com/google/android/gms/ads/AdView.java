// Stand-in for the Google Mobile Ads SDK (AdMob), which is not rebuilt: called members only; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
	}

	/**
	 * Requests nothing here. The Mobile Ads SDK fetches an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
