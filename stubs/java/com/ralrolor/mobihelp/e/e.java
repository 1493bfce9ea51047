// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// e: the client that sends requests to the support desk.
package com.ralrolor.mobihelp.e;

import android.util.Base64;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public enum e {
	INSTANCE;

	private z prefs;
	private String apiKey = "";

	public void a(z prefs) {
		this.prefs = prefs;
		T(prefs.bZ());
	}

	public void T(String apiKey) {
		this.apiKey = apiKey;
	}

	public x a(b_2 request, o method) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> field : request.fields.entrySet()) {
				if (body.length() > 0) body.append('&');
				body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(prefs.getDomain() + "/" + request.path).openConnection();
			conn.setRequestMethod(method.name());
			if (request.credentials) {
				String pair = prefs.getAppId() + ":" + prefs.getAppSecret();
				conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(pair.getBytes("UTF-8"), Base64.NO_WRAP));
			}
			if (apiKey != null && !apiKey.isEmpty()) {
				conn.setRequestProperty("X-Api-Key", apiKey);
			}
			if (method == o.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.toString().getBytes("UTF-8"));
				out.close();
			}
			return new x(conn);
		} catch (Exception ex) {
			prefs.m(true);
			return new x(null);
		}
	}
}
