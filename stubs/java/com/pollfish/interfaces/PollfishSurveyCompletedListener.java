// Stand-in for the Pollfish survey SDK, which is not rebuilt: called members only; no survey is ever available.
package com.pollfish.interfaces;

public interface PollfishSurveyCompletedListener {
	void onPollfishSurveyCompleted(boolean playfulSurveys, int surveyPrice);
}
