/*
 * Sends conversions to the Online-Convert XML queue API. insert posts the API key, target type, a
 * convert-to method and the escaped source URL to queue-insert, and returns the text between the
 * hash tags of the reply. check sleeps, posts that hash to queue-status, and returns the direct
 * download link, an error string or "In Progress: " plus the hash. The file is fetched by the
 * inherited download.
 */
package com.syronia.thefileconverterfree.converter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syronia.thefileconverterfree.R;

public class OCConverter extends Converter {
	
	String ocApiKey = "";

	public OCConverter(String to_ext,String file_path, String cType, Context context) {
		super(to_ext,file_path, cType, context);
		api = "Online-Convert";
	}

	@Override
	public String insert(String amazonUrl) {
		
		Log.v("OCConverter","inserting");
		
		// The source URL is HTML-escaped so that characters such as & don't break the XML.
		// String.valueOf turns a null URL into the text "null".
		String xml_request = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"+
							"<queue>"+
							"<apiKey>" + ocApiKey + "</apiKey>"+
							"<targetType>" + type + "</targetType>"+
							"<targetMethod>convert-to-" + fileUtil.getExtension(toFile).toLowerCase() + "</targetMethod>"+
							"<testMode>false</testMode>"+
							"<sourceUrl>" + TextUtils.htmlEncode(String.valueOf(amazonUrl)) + "</sourceUrl>"+						 
							"</queue>";
		String hash;
		try {
						
			String response = fileUtil.postToUrl(xml_request,"http://api.online-convert.com/queue-insert");
			Log.v("OC RESPONSE",""+response);
			hash = fileUtil.grab(response, "<hash>", "</hash>");
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the error string is returned in place of the hash, so the caller must
			// check for the "Error: " prefix.
			hash = "Error: "+e.getLocalizedMessage()+"----Error inserting OC:"+e.getMessage();
		}
		
		return hash;
	}

	@Override
	public String check(String hash) {
		
		if (!checked_once) {
			sleepFor(firstSleep);
		} else {
			sleepFor(sleep);
		}
		
		Log.v("OCConverter","checking");
		//build the status request
		String xml_request = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>"+
				 			 "<queue>"+
				 			 "<apiKey>"+ ocApiKey + "</apiKey>"+
				 			 "<hash>" + hash  + "</hash>"+
				 			 "</queue>";
		
		String response = fileUtil.postToUrl(xml_request,"http://api.online-convert.com/queue-status");
		
		// Here checked_once is set after every poll, so only the first poll uses the shorter wait.
		checked_once = true;
		
		if (response == null) { 
			return "Error: "+context.getString(R.string.error_checking_file_conversion_please_try_again_)+"----Error checking OC, null response"; 
		} else if (response.contains("successfully converted")) {	 
			return fileUtil.grab(response, "<directDownload>", "</directDownload>");
		} else if (response.contains("error")) {
			return "Error: "+context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Error during OC conversion";
		} else { 
			Log.v("note done yet","yet"); 
			return "In Progress: "+hash; 
		}
		
	}
	
}
