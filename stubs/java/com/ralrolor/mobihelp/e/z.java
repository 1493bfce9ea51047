// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// z: the SDK's preferences.
package com.ralrolor.mobihelp.e;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class z {
	private final SharedPreferences prefs;

	public z(Context context) {
		prefs = context.getSharedPreferences("mobihelp", Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public int getInt(String key, int defaultValue) {
		return prefs.getInt(key, defaultValue);
	}

	public z a(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
		return this;
	}

	public z j(String key, String value) {
		prefs.edit().putString(key, value).commit();
		return this;
	}

	public z b(String key, int value) {
		prefs.edit().putInt(key, value).commit();
		return this;
	}

	public void ac(String key) {
		prefs.edit().putLong(key, System.currentTimeMillis()).commit();
	}

	public synchronized String getDeviceId() {
		if (getString("CONFIG_DEVICE_UUID").isEmpty()) {
			j("CONFIG_DEVICE_UUID", UUID.randomUUID().toString());
		}
		return getString("CONFIG_DEVICE_UUID");
	}

	public String getAppId() {
		return getString("CONFIG_APP_ID");
	}

	public String getAppSecret() {
		return getString("CONFIG_APP_SECRET");
	}

	public String getDomain() {
		return getString("CONFIG_DOMAIN");
	}

	public String bZ() {
		return getString("CONFIG_API_KEY");
	}

	// forgets the API key, here and in the client
	public void bY() {
		prefs.edit().remove("CONFIG_API_KEY").commit();
		e.INSTANCE.T("");
	}

	public boolean cp() {
		return !getAppId().isEmpty();
	}

	public void m(boolean failed) {
		a("CONFIG_LAST_REQUEST_FAILED", failed);
	}
}
