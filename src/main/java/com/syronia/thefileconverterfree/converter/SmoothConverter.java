/*
 * Converts a remote file through a JSON API in three steps that must run in order. insert posts
 * the source URL and returns a convert_id. check is polled with that id until it returns a
 * download URL or an "Error: " string. download then streams the URL into toFile. When check sees
 * a zip result, it sets multizip and renames toFile to .zip before download writes it.
 */
package com.syronia.thefileconverterfree.converter;

import android.content.Context;
import android.util.Log;

import com.syronia.thefileconverterfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SmoothConverter extends Converter {
	String apiUrl = "http://converter-api.example/sc/api/v1";
	/**
	 * Set to null at the start of insert and to the convert_id on success. check's parameter of
	 * the same name shadows it.
	 */
	String hash = "";

	public SmoothConverter(String to_ext, String file_path, String cType,
			Context c) {
		super(to_ext, file_path, cType, c);
		api = "SmoothConvert";
	}

	public String insert(String amazonUrl) {

		JSONObject initObj = new JSONObject();
		try {
			initObj.put("namespace", context.getPackageName());
			initObj.put("version", "9.12");
			initObj.put("file", amazonUrl);
			
			// The three-letter ISO code is cut to its first two letters, so "eng" becomes "en" and
			// "deu" becomes "de".
			String lang = Locale.getDefault().getISO3Language();
			if(lang.length()>2)
				lang = lang.substring(0, 2);
			
			initObj.put("language",lang);
		} catch (JSONException e) {
			// A JSONException is only printed and insert continues with a partly filled object.
			// Any other exception returns an error at once.
			e.printStackTrace();
		}catch(Exception e) {
			e.printStackTrace();
			return "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
		}

		hash = null;

		String result;
		
		try {
			// The extension is lower-cased into the path, so "MP3" posts to apiUrl +
			// "/convert/mp3".
			String targetFormat = fileUtil.getExtension(toFile).toLowerCase();
			
			if(targetFormat != null && !targetFormat.equals("")) {
				String iresponse = fileUtil.postJSONToUrl2(initObj,apiUrl+"/convert/"+targetFormat);
	
				if(iresponse == null)
					result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
				else {
	
					JSONObject responseObj = new JSONObject(iresponse);
	
					// A reply without status gives a generic error, and a non-zero status.code
					// passes the server message through. Only code 0 yields response.convert_id.
					if (!responseObj.has("status"))
						result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
					else if (responseObj.getJSONObject("status").getInt("code") != 0)
						result = "Error: " + responseObj.getJSONObject("status").getString("message") +"----Error creating SC conversion";
					else {
						hash = responseObj.getJSONObject("response").getString("convert_id");
						Log.v("HASH", "" + hash);
						result = hash;
					}
				}
			}else{
				result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
		}

		return result;
	}

	public String check(String hash) {
		if(!checked_once){
			sleepFor(firstSleep);
		}else{
			sleepFor(sleep);
		}
		String result = "In Progress: " + hash;
		JSONObject initObj = new JSONObject();

		try {
			// An empty JSON object is posted because the id travels in the path.
			String iresponse = fileUtil.postJSONToUrl2(initObj, apiUrl+"/convert/"+hash+"/progress");
			
			if(iresponse == null)
				result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
			else{
	
				JSONObject responseObj = new JSONObject(iresponse);
	
				if (!responseObj.has("status"))
					result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
				else if (responseObj.getJSONObject("status").getInt("code") != 0)
					result = "Error: " + responseObj.getJSONObject("status").getString("message") +"----Error creating SC conversion";
				else {
	
					// A step of "finished" returns the download URL and "error" returns the server
					// message. Any other step keeps the job in progress and sets checked_once, so
					// later polls wait sleep instead of firstSleep.
					if (responseObj.getJSONObject("response").getString("step").equals("finished"))
					{
						result = responseObj.getJSONObject("response").getString("download");

						if(isZip(responseObj.getJSONObject("response")))
						{
							multizip = true;
							oldExt = fileUtil.getExtension(toFile);
							// Replaces "." + oldExt in the absolute path, so /sdcard/a.mp3 becomes
							// /sdcard/a.zip.
							toFile = new File(toFile.getAbsolutePath().replace("."+oldExt, ".zip"));
						}
					}
	
					else if (responseObj.getJSONObject("response").getString("step").equals("error"))
					 result = "Error: " + responseObj.getJSONObject("response").getString("message") +"----Error creating SC conversion";
	
					else
					{
						checked_once = true;
						result = "In Progress: " + hash;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Error creating SC conversion";
		}

		return result;
	}

	/**
	 * Tests extension, mime_type and download in that order by substring match. A JSON error
	 * counts as not a zip.
	 */
	public boolean isZip(JSONObject response)
	{
		try {
			if(response.has("extension") && response.getString("extension").contains("zip"))
			   return true;
			else if(response.has("mime_type") && response.getString("mime_type").contains("zip"))
				   return true;
			else if(response.has("download") && response.getString("download").contains(".zip"))
				   return true;
			else
				return false;
		}catch(Exception e)
		{
			return false;
		}
	}
	
	public String download(String downloadUrl) {
		InputStream input = null;
		OutputStream output = null;
		HttpURLConnection connection = null;
		String result;
		try
		{
			URL url = new URL(downloadUrl);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				 result = "Server returned HTTP "+ connection.getResponseCode()+ " "+ connection.getResponseMessage();
			else {
				// The content length is -1 when the server sends none, and then downloadPercentage
				// is left unchanged.
				int fileLength = connection.getContentLength();

				input = connection.getInputStream();
				output = new FileOutputStream(toFile);

				byte data[] = new byte[4096];
				long total = 0;
				int count;
				// The loop ends at end of stream or as soon as the percentage reaches 100. For a
				// 4096-byte file, one full 4096-byte read gives 100 and stops the loop without
				// reading -1.
				do {
					count = input.read(data);
					if(count != -1) {
						total += count;
						if (fileLength > 0)
							downloadPercentage = (int) (total * 100 / fileLength);
						output.write(data, 0, count);
					}
				}while(downloadPercentage<100 && count != -1);
				
				// Reaching end of stream before 100% of a known length counts as a failed download
				if(count != -1 || fileLength < 0)
					result = "Success: " + toFile.getAbsolutePath();
				else
					result = "Error: " + context.getString(R.string.download_failed_please_check_your_internet_connection_and_try_again_) +"----Error downloading file, but no exception";				
			}
			
		} catch (Exception e)
		{
			// Both this branch and a non-200 reply return text without the "Error: " prefix.
			result = e.toString();
		}finally {
			try {
				// Each stream is closed here whether the transfer finished or threw, and the
				// connection is released afterwards.
				if (output != null)
					output.close();
				if (input != null)
					input.close();
			} catch (IOException ignored) {

			}
			if (connection != null)
				connection.disconnect();
		}
		
		return result;
	}

}
