// Stand-in for Crashlytics and Answers (Fabric), which are not rebuilt: called members only; they write to android.util.Log.
package com.crashlytics.android.answers;

public class PurchaseEvent {
	String itemId;
	boolean success;

	public PurchaseEvent putItemId(String itemId) {
		this.itemId = itemId;
		return this;
	}

	public PurchaseEvent putSuccess(boolean success) {
		this.success = success;
		return this;
	}
}
