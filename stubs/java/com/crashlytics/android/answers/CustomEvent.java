// Stand-in for Crashlytics and Answers (Fabric), which are not rebuilt: called members only; they write to android.util.Log.
package com.crashlytics.android.answers;

public class CustomEvent {
	final String name;

	public CustomEvent(String name) {
		this.name = name;
	}
}
