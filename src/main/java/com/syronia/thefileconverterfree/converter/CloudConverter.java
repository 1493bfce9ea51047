/*
 * Runs a conversion through a remote JSON service in three steps, called in order. insert sends
 * the uploaded file's URL and the input and output extensions to a validation endpoint, gets back
 * a process URL, posts a download-type conversion request to it and returns that URL. check polls
 * that URL until the step is finished or error. download streams the result into toFile. Every
 * result is a string; errors start with "Error: " and carry a log detail after "----", and check
 * may switch toFile to a .zip path and set multizip.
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

import org.json.JSONException;
import org.json.JSONObject;

public class CloudConverter extends Converter {
	
	String ccApiKey = "";
	/**
	 * Holds the process URL that insert builds. It is reset to null before validation so that a
	 * failed call keeps no earlier value.
	 */
	String hash = "";

	public CloudConverter(String to_ext,String file_path, String cType, Context cContext) {
		super(to_ext,file_path, cType, cContext);
		api = "CloudConvert";
	}

	@Override
	public String insert(String amazonUrl) {
		
		Log.v("CloudConverter","initiating");
		
		JSONObject initObj = new JSONObject();
		try {
			initObj.put("apiKey", ccApiKey);
			initObj.put("a", amazonUrl);
			
			// The lowercased extensions of fromFile and toFile name the source and target formats
			// for validation.
			initObj.put("i", fileUtil.getExtension(fromFile).toLowerCase());
			initObj.put("o", fileUtil.getExtension(toFile).toLowerCase());
		} catch (JSONException e) {
			// A JSONException only logs and the call carries on. Any other exception ends insert
			// with the generic conversion error.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
			return "Error: "+context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Error creating CC conversion";
		}
		
		hash = null;
		try {
			String iresponse = fileUtil.postJSONToUrl2(initObj, "https://validator.example/validate.php");
			// A null body from the validator is reported as an unsupported conversion type.
			if (iresponse == null) return "Error: conversiontype is not supported"+"----Error creating CC conversion";
			Log.v("CC RESPONSE",""+iresponse);
			JSONObject responseObj = new JSONObject(iresponse);
			if (responseObj.has("error")) {
				Object msg = responseObj.get("error");
				// Only this exact error text maps to the unsupported-type message. Any other error
				// value gets the generic conversion error.
				if (msg.equals("This conversiontype is not supported!")) {
					return "Error: conversiontype is not supported"+"----Error creating CC conversion";
				} else {
					return "Error: "+context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Error creating CC conversion";
				}
			} else {
				hash = "https:"+responseObj.getString("url");
			}
			Log.v("HASH",""+hash);
		} catch (Exception e) {
			e.printStackTrace();
			return "Error: "+context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Error creating CC conversion";
		}
		
		Log.v("CloudConverter","inserting");
				
		//post the conversion request to the process url returned above
		JSONObject insertObj = new JSONObject();
		try {
			insertObj.put("input", "download");
			insertObj.put("file", amazonUrl);
			insertObj.put("outputformat", fileUtil.getExtension(toFile).toLowerCase());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		try {
			// The insert response is only logged and its content is never checked. Only an
			// exception counts as failure at this step.
			String response = fileUtil.postJSONToUrl2(insertObj, hash);
			Log.v("CC INSERT RESPONSE",""+response);
		} catch (Exception e) {
			e.printStackTrace();
			return "Error: "+context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Error inserting CC conversion";
		}
		
		// The process URL is the value the caller passes back into check as its hash.
		return hash;
	}

	@Override
	public String check(String hash) {
		// The first poll waits firstSleep (4 s) and later polls wait sleep (11 s). checked_once is
		// set only when a poll reaches the fall-through at the end.
		if (!checked_once) {
			sleepFor(firstSleep);
		} else {
			sleepFor(sleep);
		}
		String response;
		try {
			response = fileUtil.getHTML(hash);
			
			JSONObject responseObj = new JSONObject(response);
			Log.v("CC CHECK RESPONSE",""+response);
			// getString throws when "step" is missing, which sends control to the catch and
			// returns an error string.
			responseObj.getString("step");

			//finished with output: build the download url; error step: report the message
			if (responseObj.getString("step").equals("finished") && responseObj.has("output")) {
				JSONObject output = responseObj.getJSONObject("output");
				String ext =  output.getString("ext");
				// If the service bundled its outputs as a zip but a non-zip was asked for, the old
				// extension is kept and the path is rewritten. For example ".../song.mp3" becomes
				// ".../song.zip", so download saves the archive under a matching name. replace
				// changes every ".mp3" in the path.
				if (ext.equals("zip")&&!fileUtil.getExtension(toFile).equals("zip")) {
					multizip = true;
					oldExt = fileUtil.getExtension(toFile);
					toFile = new File(toFile.getAbsolutePath().replace("."+oldExt, ".zip"));
				}
				return "http:"+ responseObj.getJSONObject("output").getString("url")+"/"+responseObj.getJSONObject("output").getString("filename");
				
			} else if (responseObj.getString("step").equals("error")) {
				return "Error: "+context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Error during CC conversion: "+responseObj.getString("message");
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
			// A parse or network failure returns the exception's own message in place of a user
			// string.
			return "Error: "+e.getLocalizedMessage()+"----Error inserting CC:"+e.getMessage();
		}
		
		// This point is reached only while the step is neither finished-with-output nor error. The
		// raw body is then scanned: any "error" substring fails, and otherwise the caller gets "In
		// Progress: " plus the hash to poll again.
		checked_once = true;
		if (response == null) { 
			return "Error: "+context.getString(R.string.error_checking_file_conversion_please_try_again_)+"----Error checking CC, null response"; 
		} else if (response.contains("error")) {
			return "Error: "+context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Error during CC conversion";
		} else { 
			Log.v("note done yet","yet"); 
			return "In Progress: "+hash; 
		}
		
	}
	
	@Override
	public String download(String downloadUrl){
		try {
		   int count;
		    InputStream input = null;
		    OutputStream output= null;
		    HttpURLConnection connection= null;
		    try {
		    	//create url and connect
		        URL url = new URL(downloadUrl);
		        connection = (HttpURLConnection) url.openConnection();
		        connection.connect();
		        
		        // expect HTTP 200 OK, so we don't mistakenly save error report
		        // instead of the file
		        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
		            // This return carries no "Error: " prefix, and neither does the exception text
		            // returned below.
		            return "Server returned HTTP " + connection.getResponseCode() + " " + connection.getResponseMessage();
		        }

		        // this will be useful to display download percentage
		        // might be -1: server did not report the length
		        int fileLength = connection.getContentLength();

		        // download the file
		        input = connection.getInputStream();
		        
		        output = new FileOutputStream(toFile);

		        byte data[] = new byte[4096];
		        long total = 0;
		        // total*100/fileLength uses long arithmetic, so large files don't overflow.
		        // Success returns as soon as the percentage reaches 100, for example 8192 of 8192
		        // bytes.
		        while ((count = input.read(data)) != -1) {
		            total += count;
		            // publishing the progress....
		            if (fileLength > 0) // only if total length is known
		                downloadPercentage = (int) (total * 100 / fileLength);
		            output.write(data, 0, count);
		            if (downloadPercentage >= 100) return "Success: "+toFile.getAbsolutePath();
		        }
		        // without a length, the end of the stream is the end of the file
		        if (fileLength < 0) return "Success: "+toFile.getAbsolutePath();
		        
		    } catch (Exception e) {
		        return e.toString();
		    } finally {
		        // Both streams are closed and the connection is dropped on every exit path,
		        // including the early success return. Close failures are ignored.
		        try {
		            if (output != null)
		                output.close();
		            if (input != null)
		                input.close();
		        }
		        catch (IOException ignored) { }

		        if (connection != null)
		            connection.disconnect();
		    }
		    // This is reached when a length was reported but the stream ended before 100%, as with
		    // a truncated transfer.
		    return "Error: "+context.getString(R.string.download_failed_please_check_your_internet_connection_and_try_again_)+"----Error downloading file, but no exception";
		} catch (Exception e) {
			Log.v("error downloading cloudconvert","error downloading cloudconvert");
			e.printStackTrace();
			return "Error: "+e.getMessage()+"----Error downloading file: "+e.getMessage();
		}
	}

}
