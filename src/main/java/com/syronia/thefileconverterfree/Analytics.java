/*
 * Sends app events to the Answers custom-event log and to help-desk breadcrumbs, though most event
 * hooks here have empty bodies and record nothing. Only attempted, failed and successful
 * conversions log an Answers event. Those three, plus a cancelled conversion and leaveBreadcrumb,
 * add a breadcrumb, built for conversions from the source and target file extensions through the
 * shared FileUtil. The other helpers format maps and strings and turn an elapsed time into seconds
 * or a labelled bucket.
 */
package com.syronia.thefileconverterfree;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ralrolor.mobihelp.Mobihelp;
import com.syronia.thefileconverterfree.converter.Converter;
import com.syronia.thefileconverterfree.converter.FileUtil;

import java.io.File;
import java.util.Map;

public class Analytics {
	
	FileUtil fileUtil = new FileUtil();
	
	public void begin(Context context) {}
	public void onStart() {}
	public void onStop() {}
	
	public void eventLicenseCheck(boolean local) {
	}
	
	/**
	 * Returns true in every case once the text has been handed on.
	 */
	public boolean leaveBreadcrumb(String breadCrumb){
		Mobihelp.leaveBreadCrumb(breadCrumb);
		return true;
	}
	public void event(String event){
	}
	public void eventWithParam(String event, String param, String value){
	}
	
	public void eventChoseCategory(String cat){
	}
	
	public void eventHelpClicked(String startedFrom){
	}
	
	public void eventAttemptedConversion(Converter converter){
		Answers.getInstance().logCustom(new CustomEvent("Attempted Conversion"));
		// Reads converter.fromFile and converter.toFile directly, so both must be set; the text
		// has the form "<from> to <to> conversion started.".
		Mobihelp.leaveBreadCrumb(fileUtil.getExtension(converter.fromFile) + " to " + fileUtil.getExtension(converter.toFile) + " conversion started.");
	}
	
	public void eventFileTooLarge(File fromFile){
	}
	
	public void eventZeroSize(File fromFile){
	}
	
	public void eventIllegalConversion(String fileFrom, String fileTo){
	}
	
	public void eventReadFileError(String path, String fileExt, String mimeType){
	}
	
	public void eventNullFromFile(File filePath){
	}
	
	public void eventInputFileError(Converter converter, String inputStreamString){
	}
	
	public void eventFailedConversion(Converter converter, Boolean purchased, String error, String message){
		Answers.getInstance().logCustom(new CustomEvent("Failed Conversion"));
		Mobihelp.leaveBreadCrumb(fileUtil.getExtension(converter.fromFile) + " to " + fileUtil.getExtension(converter.toFile) + " conversion failed: " + message);
	}
		
	public void printMapV2( Map<?,?> map ){
        StringBuilder dump = new StringBuilder(128);
        dump.append("{");
        for( Map.Entry<?,?> entry : map.entrySet() ){
            // Before the first entry the buffer holds only the opening brace, length 1, so no
            // comma is added ahead of it.
            if(dump.length() > 1) dump.append(", ");
            dump.append(entry.getKey()).append("=").append(entry.getValue());
        }
        dump.append("}");
        Log.v("map", dump.toString());
    }
	
	/**
	 * Replaces each value with its escaped form in place while iterating. Only existing keys are
	 * written, so the key set does not change, and the same map object is returned as a raw Map.
	 */
	public Map escapeMap(Map<String, String> map){
		for (Map.Entry<String, String> entry : map.entrySet()) {		    
			String escaped = escape(entry.getValue());
			map.put(entry.getKey(), escaped);
		}	
		return map;
	}

		public void eventSuccessfulConversion(Converter converter){
			Answers.getInstance().logCustom(new CustomEvent("Successful Conversion"));
			Mobihelp.leaveBreadCrumb(fileUtil.getExtension(converter.fromFile) + " to " + fileUtil.getExtension(converter.toFile) + " conversion successful.");
		}

		public void eventConversion(Converter converter, Boolean shouldCancel, String error, String message){
			// shouldCancel is unboxed here, so it must not be null; error and message are not
			// used.
			if (shouldCancel) {
				Mobihelp.leaveBreadCrumb(fileUtil.getExtension(converter.fromFile) + " to " + fileUtil.getExtension(converter.toFile) + " conversion cancelled.");
			}
		}
	
	public void eventCantShare(String fileTo, String fileToUri){
	}
	
	public void eventCantOpen(String fileTo, String fileToUri){
	}
	
	public void eventRate(String question){
	}
	
	public void eventBadExperience(String question){
	}
	
	
	/**
	 * Null and empty input both become a single space rather than an empty string; otherwise every
	 * apostrophe is removed, e.g. it's becomes its.
	 */
	public String escape(String s){		
		if (s == null) {
			return " ";
		}
		if (s.equals("")) {
			return " ";
		}
		return s.replace("'", "");
	}

	public String getSeconds(long startTime){
				// Whole seconds since startTime, with the fraction dropped by integer division;
				// e.g. 2999 ms gives "2".
				int timeSpent = (int) ((System.currentTimeMillis() - startTime) / 1000);
				return "" + timeSpent;
	}
		public String getTimeBucket(long startTime){
						// Uses the same truncated seconds, and each upper bound is exclusive: 5 s
						// falls in 5-10 seconds, 75 s in 1-2 minutes, and 3600 s or more keeps the
						// default > 1 hour.
						int timeSpent = (int) ((System.currentTimeMillis() - startTime) / 1000);
						String timeBucket = "> 1 hour";
						if (timeSpent < 5) {
							timeBucket = "0-5 seconds";
						} else if (timeSpent < 10) {
							timeBucket = "5-10 seconds";
						} else if (timeSpent < 30) {
							timeBucket = "10-30 seconds";
						} else if (timeSpent < 60) {
							timeBucket = "30-60 seconds";
						} else if (timeSpent < 120) {
							timeBucket = "1-2 minutes";
						} else if (timeSpent < 240) {
							timeBucket = "2-4 minutes";
						} else if (timeSpent < 600) {
							timeBucket = "4-10 minutes";
						} else if (timeSpent < 1200) {
							timeBucket = "10-20 minutes";
						} else if (timeSpent < 1800) {
							timeBucket = "20-30 minutes";
						} else if (timeSpent < 3600) {
							timeBucket = "30-60 minutes";
						}
						return timeBucket;
		}
}
