// Stand-in for Crashlytics and Answers (Fabric), which are not rebuilt: called members only; they write to android.util.Log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
	static final Answers instance = new Answers();

	public static Answers getInstance() {
		return instance;
	}

	public void logCustom(CustomEvent event) {
		Log.i("Answers", "custom event: " + event.name);
	}

	public void logPurchase(PurchaseEvent event) {
		Log.i("Answers", "purchase: " + event.itemId + " success: " + event.success);
	}
}
