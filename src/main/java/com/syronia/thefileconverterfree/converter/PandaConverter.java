/*
 * Submits a source file URL to a relay endpoint for conversion, then polls a signed REST listing
 * of encodings until that job succeeds or fails. insert must run before check: it stores the
 * created_at and updated_at values that check compares against the first encoding returned. Each
 * poll goes through pandaRequest, which adds access_key, cloud_id and a timestamp and signs the
 * sorted parameters with generateSignature. On success, check returns an S3 URL built from the
 * bucket, the encoding id and the target extension. Every failure is reported as a string starting
 * with "Error: ", never as a thrown exception.
 */
package com.syronia.thefileconverterfree.converter;

import android.content.Context;
import android.util.Log;

import com.syronia.thefileconverterfree.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PandaConverter extends Converter {
	String api_host = "";
	String panda_host = "";
	String panda_secret = "";
	String panda_access = "";
	String panda_cloud = "";
	String panda_bucket = "";
	/**
	 * Replaced by a fresh token from createPayload on each insert; insert accepts a reply only if
	 * the reply echoes this token back.
	 */
	String payload = "payload";
	String created_at = "";
	String updated_at = "";
	String video_id = "";

	public PandaConverter(String to_ext, String file_path, String cType, Context c) {
		super(to_ext, file_path, cType, c);
		api = "Panda";
	}

	/**
	 * Builds five letters drawn from a-z with java.util.Random, which gives 26^5 = 11,881,376
	 * possible tokens.
	 */
	public String createPayload(){
		String AB = "abcdefghijklmnopqrstuvwxyz";
		Random rnd = new Random();

		StringBuilder sb = new StringBuilder( 5 );
		for( int i = 0; i < 5; i++ ) 
			sb.append( AB.charAt( rnd.nextInt(AB.length()) ) );
		return sb.toString();
	}

	public String insert(String amazonUrl){
		Log.v("PandaConverter","inserting");
		String hash = "";
		try
		{
			payload = createPayload();

			// Only amazonUrl is URL-encoded here; the extension, payload and bucket are appended
			// exactly as they are.
			String request_url = api_host+"?postAtfcVideo="+URLEncoder.encode(amazonUrl)+"&to="+fileUtil.getExtension(toFile)+"&payload="+payload+"&bucket="+panda_bucket;
			String response = fileUtil.getHTML(request_url);
			Log.v("PANDA RESPONSE",response + "");
			JSONObject jObject = new JSONObject(response);
			// A reply is accepted only if its id is longer than 10 characters and it echoes both
			// the payload and the source URL. A missing key makes getString throw, and the catch
			// below turns that into an error string.
			if(jObject.getString("id").length()>10 && jObject.getString("payload").equals(payload) && jObject.getString("source_url").equals(amazonUrl)){
				created_at = jObject.getString("created_at");
				updated_at = jObject.getString("updated_at");
				hash = jObject.getString("id");
			}else{
				// Any other reply containing "Error" is mapped to a localized message. Otherwise
				// the raw reply is returned as the hash. The text after "----" is the diagnostic
				// part.
				if(response.contains("Error"))
					hash = "Error: " + context.getString(R.string.problem_adding_video_to_queue) +"----Error adding video to Panda queue";
				else{
					hash = response;
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			hash = "Error: " + e.getMessage()+ "----Error proccessing panda insert response:" + e.getMessage();
		}
		return hash;
	}

	/**
	 * Waits firstSleep until a matching encoding has been parsed once, and sleep after that. The
	 * result stays "In Progress: " + hash when the status is neither success nor fail.
	 */
	public String check(String hash){
		if(!checked_once){
			sleepFor(firstSleep);
		}else{
			sleepFor(sleep);
		}
		String result = "In Progress: " +hash;
		
		TreeMap<String, String> params = new TreeMap<String, String>();		
		params.put("video_id", hash);
		// pandaRequest adds access_key, cloud_id and timestamp to this map before signing.
		String response = pandaRequest("GET","/encodings.json",params);
		
		Log.v("pandaresponse",response + "");
		
		if(response==null){
			result = "Error: " + context.getString(R.string.no_response_from_server_please_check_your_internet_connection_and_try_again_) +"----Error: Null panda check response";
		}else{
			try {
				Log.v("PANDA RESPONSE",response);
				JSONArray jArray = new JSONArray(response);
				Log.v("json",jArray.toString(5));
				// Only the first encoding is inspected. An empty array throws JSONException, which
				// is reported as a read problem.
				JSONObject oneObject = jArray.getJSONObject(0);
				// The encoding must carry one of the timestamps saved by insert. Without a prior
				// insert those fields are still "", so this check fails and a conversion error is
				// returned.
				if((oneObject.getString("created_at").equals(created_at) || oneObject.getString("created_at").equals(updated_at))&& 
						oneObject.getString("video_id").equals(hash) && oneObject.getString("video_id").length()>10 &&
						oneObject.getString("id").length()>10){
					String status = oneObject.getString("status");
					// The value is discarded, but a missing encoding_progress key still throws and
					// leads to the JSONException branch.
					oneObject.getString("encoding_progress");
					checked_once = true;
					if(status.equals("success"))
						result = "http://"+panda_bucket+".s3.amazonaws.com/"+oneObject.getString("id")+"."+fileUtil.getExtension(toFile);
					else if(status.equals("fail")){
						result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Failed panda conversion";
					}else{
						Log.v("note done yet", "yet");
					}
				}else{
					result = "Error: " + context.getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_) +"----Failed panda conversion";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				result = "Error: " + context.getString(R.string.problem_reading_server_response_check_your_internet_connection_) +"----Error proccessing panda check response:" + e.getMessage();
			}
		}

		return result;
	}
	
	//REST ENDPOINT
	public String pandaRequest(String request_type, String api_url, TreeMap<String, String> tm) {

		// Remains null for any request_type other than GET or POST.
		String response = null;
		// These keys are added before signing so the signature covers them. Because TreeMap keeps
		// its keys sorted, the signed string and the sent query list the same pairs in the same
		// order.
		tm.put("access_key", panda_access);
		tm.put("cloud_id", panda_cloud);
		String ts = generateTimestamp();
		tm.put("timestamp", ts);
		// The signature is computed from the parameters without itself and is then appended as the
		// last parameter.
		String sig = generateSignature(request_type,api_url,panda_host,panda_secret,tm);
		String url_params = "";
		Set set = tm.entrySet();
		Iterator it = set.iterator();
		while(it.hasNext()){
			Map.Entry me = (Map.Entry)it.next();
			url_params += me.getKey().toString() + "=" + URLEncoder.encode(me.getValue().toString());
			if(it.hasNext())
				url_params +="&";
		}
		if (request_type.equals("GET")) {
			// GET sends everything in the URL, while POST sends the same text as a form body
			// through pandaPost.
			String request_url = "http://api.pandastream.com/v2" + api_url + "?" + url_params + "&signature=" + URLEncoder.encode(sig);
			response = fileUtil.getHTML(request_url);
		}
		if (request_type.equals("POST")) {
			String request_url = "http://api.pandastream.com/v2" + api_url;
			String params = url_params + "&signature=" + URLEncoder.encode(sig);
			response = pandaPost(params, request_url);
		}
		return response;
	}

	/**
	 * Joda's ISODateTimeFormat.dateTime() prints yyyy-MM-dd'T'HH:mm:ss.SSS plus an offset such as
	 * +01:00. If that fails, the fallback gives minute precision and an offset without a colon,
	 * such as +0100.
	 */
	public String generateTimestamp(){
		String timestamp = "";
		try {
			DateTime dt = new DateTime();
			DateTimeFormatter fmt = ISODateTimeFormat.dateTime();
			timestamp = fmt.print(dt);
		}catch (Exception e) {
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
			timestamp = df.format(new Date());
		}
		return timestamp;
	}
	
	/**
	 * Signs the method in upper case, the host, the path and the canonical query, joined by
	 * newlines, with HMAC-SHA256. The key and text use the platform default charset, and the raw
	 * MAC is Base64-encoded. It returns "" if the algorithm or key is rejected.
	 */
	public static String generateSignature(String method, String url, String host, String secretKey, TreeMap params) {
		String signature = "";

		String queryString = canonicalQueryString(params);
		String stringToSign = method.toUpperCase() + "\n" + host + "\n" + url + "\n" + queryString;

		try {
			SecretKeySpec signingKey = new SecretKeySpec(secretKey.getBytes(),
					"HmacSHA256");
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(signingKey);
			byte[] rawHmac = mac.doFinal(stringToSign.getBytes());
			signature = new String(Base64.encodeBase64(rawHmac));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("Cannot find digest algorithm");
		} catch (InvalidKeyException e) {
			System.out.println("Unsupported Encoding");
		}
		return signature;
	}

	/**
	 * Joins key=encodedValue pairs with "&" in the map's sorted key order. For example, {b:"x y",
	 * a:"1"} becomes "a=1&b=x+y", because URLEncoder turns a space into "+".
	 */
	private static String canonicalQueryString(TreeMap tm) {
		String queryString = "";
		Set set = tm.entrySet();
		Iterator it = set.iterator();
		while(it.hasNext()){
			Map.Entry me = (Map.Entry)it.next();
			queryString += me.getKey().toString() + "=" + URLEncoder.encode(me.getValue().toString());
			if(it.hasNext())
				queryString +="&";
		}
		return queryString;
	}
	
	/**
	 * Writes the body as form data and joins the response lines without newlines. On any exception
	 * it returns that exception's message instead.
	 */
	public String pandaPost(String body, String endpoint) {
		URL url;
		String response = "";
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		try {
			url = new URL(endpoint);
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			wr = new OutputStreamWriter(conn
					.getOutputStream());
			wr.write(body);
			wr.flush();
			// The writer is closed before the input stream is opened, so the request body is
			// complete before the response is read.
			wr.close();
			rd = new BufferedReader(new InputStreamReader(conn
					.getInputStream()));
			String line;
			while ((line = rd.readLine()) != null) {
				response += line;
			}
			wr.close();
			rd.close();
		} catch (Exception e) {
			response = e.getMessage();
		} finally {
			try {
				if (wr != null) wr.close();
				if (rd != null) rd.close();
			} catch (IOException ignored) { }
		}
		return response;
	}
}
