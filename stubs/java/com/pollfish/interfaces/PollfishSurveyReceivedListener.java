// Stand-in for the Pollfish survey SDK, which is not rebuilt: called members only; no survey is ever available.
package com.pollfish.interfaces;

public interface PollfishSurveyReceivedListener {
	void onPollfishSurveyReceived(boolean playfulSurveys, int surveyPrice);
}
