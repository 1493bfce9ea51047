// Stand-in for the Pollfish survey SDK, which is not rebuilt: called members only; no survey is ever available.
package com.pollfish.main;

import android.app.Activity;

import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;

public class PollFish {
	public static void customInit(Activity activity, String apiKey, Position position, int padding) {
		// Reports no survey at once, on the caller's thread. The Pollfish SDK asks its server
		// first and answers later.
		if (activity instanceof PollfishSurveyNotAvailableListener) {
			((PollfishSurveyNotAvailableListener) activity).onPollfishSurveyNotAvailable();
		}
	}

	public static void show() {
	}

	public static void hide() {
	}
}
