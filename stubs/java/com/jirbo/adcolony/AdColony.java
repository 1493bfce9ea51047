// Stand-in for the AdColony SDK, which is not rebuilt: called members only; no ad is ever ready.
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {
	public static void pause() {
	}

	public static void resume(Activity activity) {
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
	}
}
