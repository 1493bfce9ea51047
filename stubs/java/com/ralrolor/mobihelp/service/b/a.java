// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// a: stores the configuration the support desk sends back.
package com.ralrolor.mobihelp.service.b;

import com.ralrolor.mobihelp.e.z;

import org.json.JSONException;
import org.json.JSONObject;

public class a {
	public static void a(z prefs, JSONObject config) throws JSONException {
		prefs.b("CONFIG_BREADCRUMB_SIZE", config.getInt("breadcrumb_count"))
				.b("CONFIG_DEBUG_LOG_SIZE", config.getInt("debug_log_count"));
	}
}
