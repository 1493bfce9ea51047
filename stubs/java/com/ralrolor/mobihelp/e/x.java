// Replacement for part of the bundled Mobihelp support SDK (its sources are not available here): called members only.
// x: the support desk's answer.
package com.ralrolor.mobihelp.e;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class x {
	private final HttpURLConnection conn;
	private int status = -1;
	private String body;

	x(HttpURLConnection conn) {
		this.conn = conn;
	}

	// reads the answer
	public void bV() {
		if (conn == null) return;
		try {
			status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in != null) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
				in.close();
				body = bytes.toString("UTF-8");
			}
		} catch (Exception ex) {
			status = -1;
		} finally {
			conn.disconnect();
		}
	}

	public boolean isValid() {
		return status > 0;
	}

	public boolean bU() {
		return status >= 400;
	}

	public JSONObject bR() {
		try {
			return new JSONObject(body);
		} catch (Exception ex) {
			return null;
		}
	}
}
