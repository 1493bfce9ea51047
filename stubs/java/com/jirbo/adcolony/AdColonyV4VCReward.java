// Stand-in for the AdColony SDK, which is not rebuilt: called members only; no ad is ever ready.
package com.jirbo.adcolony;

public class AdColonyV4VCReward {
	public boolean success() {
		return false;
	}
}
