// Stand-in for Crashlytics and Answers (Fabric), which are not rebuilt: called members only; they write to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
	public static void log(String message) {
		Log.i("Crashlytics", message);
	}
}
