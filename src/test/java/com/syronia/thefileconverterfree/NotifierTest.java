/*
 * Tests Notifier's texts for a pdf to png conversion. Notification 1 shows progress through
 * uploading, converting and downloading. Notification 2 shows the final result, and tapping it
 * opens SuccessActivity or ErrorActivity with the conversion's extras. A fresh converter and
 * Notifier are built over the shadowed NotificationManager before each test.
 */
package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.syronia.thefileconverterfree.converter.SmoothConverter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {
	Context context;
	NotificationManager nm;
	SmoothConverter converter;
	Notifier notifier;

	@Before
	public void notifier() {
		context = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		converter = new SmoothConverter("png", "/sdcard/scan.pdf", "image", context);
		notifier = new Notifier(nm, context, converter);
	}

	String text(int id, String key) {
		return shadowOf(nm).getNotification(id).extras.getCharSequence(key).toString();
	}

	@Test
	public void progressTexts() {
		// Building the Notifier is enough to post notification 1 with its starting text.
		assertEquals("PDF to PNG", text(1, Notification.EXTRA_TITLE));
		assertEquals("Uploading 0%", text(1, Notification.EXTRA_TEXT));
		notifier.uploading(42);
		assertEquals("Uploading (42%)", text(1, Notification.EXTRA_TEXT));
		notifier.converting();
		assertEquals("Converting…", text(1, Notification.EXTRA_TEXT));
		// A percentage is expected as "Downloading (55%)", while other text such as the done
		// message is expected word for word.
		notifier.downloading("55%");
		assertEquals("Downloading (55%)", text(1, Notification.EXTRA_TEXT));
		notifier.downloading("Done! Just a moment...");
		assertEquals("Done! Just a moment...", text(1, Notification.EXTRA_TEXT));
	}

	@Test
	public void successAndErrorOpenTheirScreens() {
		converter.multizip = true;
		converter.oldExt = "png";
		notifier.success();
		assertEquals("PDF to PNG complete!", text(2, Notification.EXTRA_TITLE));
		Intent success = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
		assertEquals(SuccessActivity.class.getName(), success.getComponent().getClassName());
		assertEquals(converter.toFile.getAbsolutePath(), success.getStringExtra("toFilePath"));
		assertEquals("png", success.getStringExtra("oldExt"));

		// message is static, so the error notification uses whatever was last stored there.
		Notifier.message = "Error: no luck";
		notifier.error();
		assertEquals("Conversion failed.", text(2, Notification.EXTRA_TEXT));
		Intent error = shadowOf(shadowOf(nm).getNotification(2).contentIntent).getSavedIntent();
		assertEquals(ErrorActivity.class.getName(), error.getComponent().getClassName());
		assertEquals("Error: no luck", error.getStringExtra("message"));
		// After the error, a late progress update is expected to leave only one notification
		// posted.
		notifier.uploading(50);
		assertEquals(1, shadowOf(nm).size());
	}
}
