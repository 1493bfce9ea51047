// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// Mobihelp: the SDK's entry points. The vendor's support screens are not rebuilt: showSupport and
// showConversations register the user with the desk and log.
package com.ralrolor.mobihelp;

import android.content.Context;
import android.util.Log;

import com.ralrolor.mobihelp.e.e;
import com.ralrolor.mobihelp.e.z;
import com.ralrolor.mobihelp.service.b.b;
import com.ralrolor.mobihelp.service.c.m;

import java.util.LinkedList;

public class Mobihelp {
	static z prefs;
	static b registration;
	static final LinkedList<String> breadCrumbs = new LinkedList<String>();

	public static void init(Context context, m config) {
		prefs = new z(context.getApplicationContext());
		registration = new b(context.getApplicationContext(), prefs);
		boolean unchanged = registration.a(config);
		e.INSTANCE.a(prefs);
		if (!unchanged || !prefs.getBoolean("CONFIG_REGISTERED")) {
			final b device = registration;
			new Thread(new Runnable() {
				public void run() {
					device.aS();
				}
			}).start();
		}
	}

	public static synchronized void leaveBreadCrumb(String crumb) {
		breadCrumbs.add(crumb);
		int size = prefs == null ? 50 : prefs.getInt("CONFIG_BREADCRUMB_SIZE", 50);
		while (breadCrumbs.size() > size) breadCrumbs.removeFirst();
	}

	public static void showSupport(Context context) {
		registerUser("support");
	}

	public static void showConversations(Context context) {
		registerUser("conversations");
	}

	static void registerUser(final String screen) {
		Log.i("Mobihelp", "support screen requested: " + screen);
		final b user = registration;
		if (user == null) return;
		new Thread(new Runnable() {
			public void run() {
				Log.i("Mobihelp", "user registration: " + user.f(null, null));
			}
		}).start();
	}
}
