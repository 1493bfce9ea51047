/*
 * Shows and updates the status-bar notifications for one conversion. The constructor stores the
 * converter in the static c and posts an ongoing progress notification under id 1 that opens
 * ConversionActivity. uploading, converting and downloading then rewrite that notification's text
 * through the same builder. success and error cancel all notifications and post a final one under
 * id 2 that opens SuccessActivity or ErrorActivity with paths as extras. techError and message are
 * static, so they must be set before error() for its intent to carry them.
 */
package com.syronia.thefileconverterfree;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.syronia.thefileconverterfree.converter.Converter;
import com.syronia.thefileconverterfree.converter.FileUtil;

public class Notifier {
	
	NotificationManager nm;
	Context context;
	PendingIntent pendingIntent;
	public static Converter c;
	Notification.Builder nb;
	Notification notification;
	/**
	 * Set by error(). Once true, the progress methods return early, so a late progress call cannot
	 * re-post the ongoing notification after a failure.
	 */
	boolean error = false;
	String title;
	public static FileUtil fileUtil;
	
	public static String techError;
	public static String message;
	
	public Notifier(NotificationManager notificationManager, Context aContext, Converter newConverter) 
	{
		this.nm = notificationManager;
		this.context = aContext;
		fileUtil = new FileUtil();
		
		// With a null converter the constructor returns before nb is built, so nb stays null and
		// every progress method does nothing; c keeps whatever converter an earlier Notifier
		// stored.
		if (newConverter != null) c = newConverter;
		else {
			return;
		}
	
		String fromExt = fileUtil.getExtension(c.fromFile);
		String toExt = fileUtil.getExtension(c.toFile);
		
		// If either file has no extension, nothing is posted and nb also stays null.
		if (fromExt == null || toExt == null) 
		{
			return;
		}
		
		Log.v("AIC", "Notifier, setting C with " + c.toFile.getAbsolutePath());
		
		// The title is built from the upper-cased extensions, or "URL to" plus the target
		// extension for remote sources, and is reused by the progress, success and error
		// notifications.
		if (c.local) title = fromExt.toUpperCase() + " to " + toExt.toUpperCase();
		else title = "URL to " + fileUtil.getExtension(c.toFile).toUpperCase();
			
		Intent intent = new Intent(context, ConversionActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
	
		nb = new Notification.Builder(context)
			.setContentTitle(title)
			.setContentText("Uploading 0%")
			.setSmallIcon(R.drawable.ic_notification)
			.setContentIntent(pIntent)
			.setOngoing(true);
	
		// All progress methods post under id 1, so each update replaces this one notification
		// instead of adding another.
		nm.notify(1, nb.getNotification());
	}
	
	public void uploading(int uploadPercent)
	{
		if (error || nb == null) return;
		nb.setContentTitle(title);
		nb.setContentText(context.getString(R.string.Uploading) + " (" + uploadPercent + "%)");
		nm.notify(1, nb.getNotification());		
	}
	
	public void converting()
	{
		if (error || nb == null) return;
		nb.setContentTitle(title);
		nb.setContentText(context.getString(R.string.converting_));
		nm.notify(1, nb.getNotification());		
	}
	
	public void downloading(String downloadProgress)
	{
		if (error || nb == null) return;
		// Progress strings longer than four characters are shown as they are; a short one such as
		// "45%" (three characters) is wrapped in the Downloading label and parentheses.
		if (downloadProgress.length() > 4) nb.setContentText("" + downloadProgress);
		else  nb.setContentText(context.getString(R.string.Downloading) + " (" + downloadProgress + ")");
		
		nm.notify(1, nb.getNotification());		
	}
	
	public void success()
	{
		nm.cancelAll();
		Intent intent = new Intent(context, SuccessActivity.class);
		Log.v("AIC", "Notifier, setting success intent with " + c.toFile.getAbsolutePath());
		intent.putExtra("toFilePath", c.toFile.getAbsolutePath());
		intent.putExtra("multizip", c.multizip);
		intent.putExtra("oldExt", c.oldExt);
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Notification.Builder b = new Notification.Builder(context)
		.setContentTitle(title + context.getString(R.string._complete_))
		.setContentText(context.getString(R.string.conversion_successful_))
		.setSmallIcon(R.drawable.ic_notification)
		.setContentIntent(pIntent);
		// The result uses id 2, separate from the progress id 1 that cancelAll has just removed.
		nm.notify(2, b.getNotification());
	}
	
	public void error()
	{
		Log.v("AIC", "ERROR NOTIFICATION");
		nm.cancelAll();
		nm.cancel(1);
		error = true;
		
		Intent intent = new Intent(context, ErrorActivity.class);
		intent.putExtra("fromFilePath", c.fromFile.getAbsolutePath());
		intent.putExtra("techError", techError);
		intent.putExtra("message", message);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
		
		Notification.Builder b = new Notification.Builder(context)
				.setContentTitle(title + context.getString(R.string._error_))
				.setContentText(context.getString(R.string.conversion_failed_))
				.setSmallIcon(R.drawable.ic_notification)
				.setContentIntent(pIntent);
		nm.notify(2, b.getNotification());
	}

	/**
	 * Removes every notification this manager posted, including a success or error result.
	 */
	public void cancel() 
	{
		nm.cancelAll();
	}

}
