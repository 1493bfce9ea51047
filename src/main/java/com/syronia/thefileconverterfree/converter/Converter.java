/*
 * Base class for every conversion service, holding their shared state: source and target files,
 * the S3 bucket, progress percentages, poll timings and the cancel flag. The constructor derives
 * toFile inside the app's external-storage directory from the source name and the target
 * extension. A conversion runs upload first, then the subclass's insert and repeated check, then
 * download. delete and cancel remove the uploaded S3 object. insert and check here return null and
 * are meant to be overridden, and all results are strings using the "Error: ...----detail" form.
 */
package com.syronia.thefileconverterfree.converter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.syronia.thefileconverterfree.FileUtils;
import com.syronia.thefileconverterfree.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class Converter {

	/**
	 * This is raised only by the upload progress listener, and is set straight to 100 when the
	 * source is a remote URL.
	 */
	public int uploadPercentage;
	
	String bucketName = "";
	
	public String api = "";

	FileUtil fileUtil = new FileUtil();

	int downloadPercentage = 0;

	CognitoCachingCredentialsProvider credentialsProvider;
	
	public File fromFile;
	
	public File toFile;
	
	/**
	 * urlPath is set only for non-local sources. s3Filename is set by upload for local files and
	 * names the object that delete and cancel remove.
	 */
	String toExt, type, urlPath, s3Filename;
	
	public boolean local;

	Context context;
	
	/**
	 * Poll delays in seconds, passed to sleepFor by the subclasses' check methods.
	 */
	int sleep = 11;
	
	int firstSleep = 4;
	
	boolean checked_once = false;
	
	public boolean multizip = false;
	
	public String oldExt = "";
	
	/**
	 * Once set by cancel, the upload listener stops updating uploadPercentage.
	 */
	public boolean cancelled = false;
	
	public int attempt = 1;
	
	@SuppressLint("NewApi")
	public Converter(String to_ext,String file_path, String cType, Context cContext) {
		context = cContext;
		toExt = to_ext;
		
		bucketName = context.getString(R.string.bucket);
		
		// Decides whether upload puts the file to S3 or just passes file_path through as a URL.
		local = FileUtils.isLocal(file_path); 
		if (!local) {
			urlPath = file_path;
		} 
		
		fromFile = new File(file_path);
		
		// Create output directory if it doesn't exist
		new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+context.getString(R.string.DIR_NAME)).mkdirs();
		
		// The name returned by getFilenameWithoutExt is joined directly to to_ext with no
		// separator, so to_ext must include its own dot.
		String filename = fileUtil.getFilenameWithoutExt(fromFile);
		toFile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()+"/"+context.getString(R.string.DIR_NAME)+ "/"+filename+to_ext);
		Log.v("GM",toFile.getAbsolutePath());
		
		type = cType;
		
		// Records when the conversion object was created.
		startTime = System.currentTimeMillis();
	}

	public CognitoCachingCredentialsProvider getAWSCredentialsProvider() {

		// The provider is created once and reused by every S3 client built in upload, delete and
		// cancel.
		if (credentialsProvider == null) {
			credentialsProvider = new CognitoCachingCredentialsProvider(context,
					"us-east-1:YOUR_IDENTITY_POOL_ID", // identity pool id
					Regions.US_EAST_1);
		}
		return credentialsProvider;
	}
	
	public Boolean localConvert() {
		return false;
	}
	
	public String upload(){
			
		AmazonS3 s3 = new AmazonS3Client(getAWSCredentialsProvider());

		String s = "Error: There is a problem with your internet connection. Please check your connection and try again."; 
		try {
			// Any exception during the bucket check returns the connection-error message in s. A
			// missing bucket returns the outdated-version message instead.
			if (!s3.doesBucketExist(bucketName)) 
				return "Error: "+context.getString(R.string.you_are_using_an_outdated_version_of_this_app_you_must_upgrade_to_the_latest_version_to_convert_files_)+"----Bucket doesn't exist: "+bucketName;
		} catch (Exception e) {
				return s; 
		}
			
		// A remote source is not uploaded: progress jumps to 100 and its URL is handed to insert
		// as is.
		if (!local) {
			uploadPercentage = 100;
			s = urlPath;
		} else {
			
			// The object key joins randomStr(15, context), a dot and the source file's extension.
			s3Filename = fileUtil.randomStr(15, context)+"."+fileUtil.getExtension(fromFile);
			if (fromFile.exists()) {	
			
				
					try {
						PutObjectRequest putObject = new PutObjectRequest(bucketName,s3Filename,fromFile);
						
						ObjectMetadata metaData = new ObjectMetadata();
						metaData.setContentType("application/octet-stream");
						metaData.setServerSideEncryption("AES256");
						putObject.setMetadata(metaData);
						// A public-read ACL lets the conversion service fetch the object through
						// the plain URL built below.
						putObject.withCannedAcl(CannedAccessControlList.PublicRead);
						
						putObject.setProgressListener(new ProgressListener() {
							long bytesComplete;
							@Override
							public void progressChanged(ProgressEvent progressEvent) {
								if (!cancelled) {
									// Transferred bytes accumulate across events. For example,
									// 2,500 of 10,000 bytes gives 25, and the value only ever
									// increases.
									bytesComplete += progressEvent.getBytesTransfered();
									int lastUploadPercentage = (int)(((float)bytesComplete/(float)fromFile.length())*100.0F);
									if (lastUploadPercentage>uploadPercentage) uploadPercentage = lastUploadPercentage;
								}
							}
						});
										
						s3.putObject(putObject);
					} catch (Exception e){
						e.printStackTrace();
						// The exception text picks the user message: "request time" means a clock
						// problem, and "bucket does not exist" or "Denied" both get the
						// outdated-version message.
						if (e.getMessage().contains("request time")) {
							return "Error: "+context.getString(R.string.upload_could_not_complete_because_your_system_time)+"----System time error: "+e.getMessage();
						}
						
						if (e.getMessage().contains("bucket does not exist")) {
							return "Error: "+context.getString(R.string.you_are_using_an_outdated_version_of_this_app_you_must_upgrade_to_the_latest_version_to_convert_files_)+"----Bucket doesn't exist: "+bucketName;
						}
						
						if (e.getMessage().contains("Denied")) {
							return "Error: "+context.getString(R.string.you_are_using_an_outdated_version_of_this_app_you_must_upgrade_to_the_latest_version_to_convert_files_)+"----Bucket doesn't exist: "+bucketName;
						}
						return s+"----Upload failed: "+e.getMessage();
					}
				
				s =  "http://s3.amazonaws.com/"+bucketName+"/"+s3Filename; //public url of the uploaded object
			} else { 
				s =  "Error: "+context.getString(R.string.file_not_found_please_make_sure_filename_contains_no_special_characters_and_has_a_file_extension_try_using_oi_file_manager_to_pick_the_file_)+"----FromFile doesn't exist: "+fromFile.getAbsolutePath();
			}
			
		}
	
		return s;
	}
	
	/**
	 * Attempts to insert the uploaded file to the conversion service that this extends 
	 * @param amazonUrl - the url for the uploaded file on s3
	 * @return a hash used to track conversion progress
	 */
	public String insert(String amazonUrl){ return null; }
	
	/**
	 * Attempts to check the conversion progress on the current queue hash
	 * @return a url unique to the conversion file 
	 */
	public String check(String hash){ return null; }
	
	/**
	 * Returns "Deleted", or null if any step throws.
	 */
	public String delete(){
		String s = null;
		try {
		AmazonS3 s3 = new AmazonS3Client(getAWSCredentialsProvider());
	    DeleteObjectRequest delObject = new DeleteObjectRequest(bucketName, s3Filename);
	    		    
	    // perform the request
	    s3.deleteObject(delObject);
	    s = "Deleted";
		} catch (Exception e) {
			
		}
		return s;
	}
	
	public String cancel(){
		String s = null;
		try {
			// The flag is set before the delete is attempted, so progress updates stop even when
			// the deletion fails.
			cancelled = true;
		AmazonS3 s3 = new AmazonS3Client(getAWSCredentialsProvider());
	    DeleteObjectRequest delObject = new DeleteObjectRequest(bucketName, s3Filename);
	    		    
	    // perform the request
	    s3.deleteObject(delObject);
	    s = "Cancelled";
		} catch (Exception e) {
			
		}
		return s;
	}
	
	public String download(String downloadUrl){ 
		
		FileOutputStream fileOutput = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(downloadUrl);
			
			URLConnection conn = url.openConnection();
			// Unlike CloudConverter, this download does not check the HTTP status before writing
			// toFile.
			conn.setDoOutput(true);
			
			fileOutput = new FileOutputStream(toFile);
			
			inputStream = conn.getInputStream();
			
			int totalSize = conn.getContentLength();
			int downloadedSize = 0;
			
			byte[] buffer = new byte[1024];
			int bufferLength = 0;

			// The percentage is computed in float: 512 of 2,048 bytes gives 25. Success returns
			// once it reaches 100.
			while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
				fileOutput.write(buffer, 0, bufferLength);
				
				downloadedSize += bufferLength;
				
				if (totalSize > 0) // only if the server reported the length
					downloadPercentage = (int) (((float)downloadedSize/(float)totalSize)*100);
				
				if (downloadPercentage>=100) {
					fileOutput.close();
					return "Success: "+toFile.getAbsolutePath();
				}
			}
			//close the output stream when complete
			fileOutput.close();
			// without a length, the end of the stream is the end of the file
			if (totalSize < 0) return "Success: "+toFile.getAbsolutePath();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return "Error: "+e.getMessage()+"----Error downloading file: "+e.getMessage();
						
		}
		finally
		{
			try {
				if (fileOutput != null) fileOutput.close();
				if (inputStream != null) inputStream.close();
			} catch (IOException ignored) { }
		}
		
		// This is reached when a reported length was never fully received.
		return "Error: "+context.getString(R.string.download_failed_please_check_your_internet_connection_and_try_again_)+"----Error downloading file, but no exception";
	}
	
	public int getUploadPercentage() {
		return uploadPercentage;
	}	
	
	public int getDownloadPercentage() {
		return downloadPercentage;
	}	
	
	/**
	 * Formats the download progress as text, for example "42%".
	 */
	public String getDownloadProgress() {
		return downloadPercentage+"%";
	}	
	
	//seconds!
	public void sleepFor(double seconds) {
		try {
		     // Seconds are truncated to whole milliseconds, so 4 becomes 4000 ms. An interrupt is
		     // only logged and cuts the wait short.
		     Thread.sleep((int)(seconds*1000));
		} catch(InterruptedException ex) {
		     ex.printStackTrace();
		}
	}
	
	public long startTime;

}
