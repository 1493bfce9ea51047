// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// u: helpers about the app and its registration.
package com.ralrolor.mobihelp.e;

import android.content.Context;

public class u {
	public static String l(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception ex) {
			return "";
		}
	}

	// clears what belonged to the old app or domain, so the device registers afresh
	public static void b(Context context, z prefs) {
		prefs.a("CONFIG_REGISTERED", false);
		prefs.bY();
	}
}
