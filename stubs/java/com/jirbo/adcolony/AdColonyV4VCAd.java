// Stand-in for the AdColony SDK, which is not rebuilt: called members only; no ad is ever ready.
package com.jirbo.adcolony;

public class AdColonyV4VCAd {
	public AdColonyV4VCAd(String zoneId) {
	}

	/**
	 * Always false here. AdColony returns true once a video is ready.
	 */
	public boolean isReady() {
		return false;
	}

	public int getAvailableViews() {
		return 0;
	}

	public void show() {
	}
}
