/*
 * Helpers for the conversion code: file-name splitting built on FileUtils.getExt, random tokens,
 * and small HTTP calls. getHTML, postJSONToUrl2 and postToUrl all go through request, which
 * returns the body as a UTF-8 string or null. Callers therefore check for null rather than catch
 * exceptions. grab cuts a value out of a response by the text around it.
 */
package com.syronia.thefileconverterfree.converter;

import android.content.Context;
import android.util.Log;

import com.syronia.thefileconverterfree.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;

import org.json.JSONObject;

public class FileUtil {

	public String getExtension(File file) {
		return FileUtils.getExt(file.getName());
	}

	public String getFilenameWithoutExt(File file) {
		String name = file.getName();
		String ext = getExtension(file);
		// A name without an extension gets a trailing dot, so either result can be followed
		// directly by an extension: "notes" gives "notes." and "song.mp3" gives "song.".
		return ext.equals("") ? name + "." : name.substring(0, name.length() - ext.length());
	}

	public String randomStr(int length, Context context) {
		// Each character is drawn uniformly from these 62 letters and digits, and a length of 0
		// gives "". The context argument is not used.
		String chars = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		SecureRandom rnd = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++)
			sb.append(chars.charAt(rnd.nextInt(chars.length())));
		return sb.toString();
	}

	public String getHTML(String url) {
		return request(url, null, null);
	}

	public String postJSONToUrl2(JSONObject json, String url) {
		return request(url, "application/json", json.toString());
	}

	public String postToUrl(String xml, String url) {
		try {
			// The whole xml is sent as one form field named queue. An encoding failure gives null,
			// the same as a failed request.
			return request(url, "application/x-www-form-urlencoded", "queue=" + URLEncoder.encode(xml, "UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns the text between the first start and the next end after it, or "" when either is
	 * missing: grab("a<id>7</id>", "<id>", "</id>") gives "7".
	 */
	public String grab(String text, String start, String end) {
		if (text == null) return "";
		int s = text.indexOf(start);
		if (s < 0) return "";
		s += start.length();
		int e = text.indexOf(end, s);
		return e < 0 ? "" : text.substring(s, e);
	}

	// GET when body is null, else POST of body; the response body, or null on failure
	String request(String url, String contentType, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			// Any status of 400 or above gives null before the body is read, so callers never see
			// error bodies.
			if (conn.getResponseCode() >= 400) return null;
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) bytes.write(buffer, 0, n);
			in.close();
			// The whole response is buffered in memory before it is decoded.
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			Log.v("FileUtil", "request failed: " + url + " " + e);
			return null;
		} finally {
			// Runs on every path, including the early null return for an error status.
			if (conn != null) conn.disconnect();
		}
	}
}
