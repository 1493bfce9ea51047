package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ConversionTest {

	static File file(Context context, String name, byte[] bytes) throws Exception {
		File file = new File(context.getCacheDir(), name);
		Files.write(file.toPath(), bytes);
		return file;
	}

	static byte[] bytes(int size) {
		byte[] bytes = new byte[size];
		// Seeding Random with the size gives the same content on every run.
		new Random(size).nextBytes(bytes);
		return bytes;
	}

	@After
	public void clearSettings() {
		System.clearProperty("standin.quota");
		System.clearProperty("standin.files");
	}

	@Test
	public void localFileIsConvertedRecordedAndTheUploadDeleted() throws Exception {
		MainActivity main = StartApp.launch();
		// The keys are copied before the run so the final wait can check that every object added
		// during the conversion was removed again.
		Set<String> before = new HashSet<String>(StandInServer.objects.keySet());
		byte[] content = bytes(5000);
		File input = file(main, "song.mp3", content);

		ConversionActivity conversion = StartApp.convert(StartApp.options(main, input.getPath()), "mp4");
		// The description shows both extensions in upper case.
		assertEquals("MP3 TO MP4", ((TextView) conversion.findViewById(R.id.conversionDesc)).getText().toString());
		SuccessActivity success = (SuccessActivity) StartApp.finish(conversion);

		assertEquals("song.mp4", success.toFile.getName());
		// The test expects the converted file to hold exactly the input bytes.
		assertArrayEquals(content, Files.readAllBytes(success.toFile.toPath()));
		String files = main.getSharedPreferences(main.getString(R.string.PREFS_FILE), 0).getString(main.getString(R.string.FILE_LIST), "");
		// FILE_LIST holds JSON in which slashes are escaped as \/, so the expected path is escaped
		// the same way before the substring check.
		assertTrue(files, files.contains("\"toFilePath\":\"" + success.toFile.getAbsolutePath().replace("/", "\\/") + "\""));
		// The deletion is polled rather than asserted at once, since the success screen can open
		// before the deletion request has completed.
		StartApp.waitFor(() -> StandInServer.objects.keySet().equals(before));
	}

	@Test
	public void urlIsConverted() throws Exception {
		MainActivity main = StartApp.launch();
		File input = file(main, "talk.wav", bytes(3000));
		System.setProperty("standin.files", input.getParent());

		SuccessActivity success = (SuccessActivity) StartApp.finish(StartApp.convert(StartApp.options(main, "http://files.example/talk.wav"), "mp3"));
		assertArrayEquals(Files.readAllBytes(input.toPath()), Files.readAllBytes(success.toFile.toPath()));
	}

	@Test
	public void ebookFallsBackToOnlineConvert() throws Exception {
		MainActivity main = StartApp.launch();
		ConversionActivity conversion = StartApp.convert(StartApp.options(main, file(main, "book.pdf", bytes(2000)).getPath()), "epub");
		assertTrue(StartApp.finish(conversion) instanceof SuccessActivity);
		// A pdf to epub request is expected to succeed with the converter's api field set to
		// "Online-Convert".
		assertEquals("Online-Convert", conversion.converter.api);
	}

	@Test
	public void apiLimitIsRetriedOnceThenShownAsError() throws Exception {
		// With the quota at 0, the test expects exactly two attempts and the limit message on the
		// error screen.
		System.setProperty("standin.quota", "0");
		MainActivity main = StartApp.launch();
		ConversionActivity conversion = StartApp.convert(StartApp.options(main, file(main, "clip.avi", bytes(2000)).getPath()), "mp4");
		ErrorActivity error = (ErrorActivity) StartApp.finish(conversion);
		assertEquals(2, conversion.converter.attempt);
		assertEquals("api limit exceeded", StartApp.text(error, R.id.messageSuggestions));
	}

	@Test
	public void errorOpensErrorScreenWithNotification() throws Exception {
		MainActivity main = StartApp.launch();
		// missing.mp3 is not in the served folder, so fetching the input fails.
		System.setProperty("standin.files", main.getCacheDir().getPath());
		ConversionActivity conversion = StartApp.convert(StartApp.options(main, "http://files.example/missing.mp3"), "mp4");
		StartApp.waitFor(() -> shadowOf(conversion).peekNextStartedActivity() != null);

		// Notification id 2 carries the final result. For a remote input, the title names the
		// source as URL.
		Notification notification = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(2);
		assertEquals("URL to MP4 error!", notification.extras.getString(Notification.EXTRA_TITLE));
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ErrorActivity.class.getName(), opens.getComponent().getClassName());

		ErrorActivity error = StartApp.next(conversion, ErrorActivity.class);
		assertEquals("Conversion Error", StartApp.text(error, R.id.messageTitle));
		String message = StartApp.text(error, R.id.messageSuggestions);
		assertTrue(message, message.startsWith("The input file could not be fetched"));
	}

	@Test
	public void cancelDeletesTheUploadAndFinishes() throws Exception {
		MainActivity main = StartApp.launch();
		Set<String> before = new HashSet<String>(StandInServer.objects.keySet());
		ConversionActivity conversion = StartApp.convert(StartApp.options(main, file(main, "movie.mkv", bytes(4000)).getPath()), "mp4");
		// Waits until the upload has stored an object, so the cancel hits a conversion that is
		// already running.
		StartApp.waitFor(() -> StandInServer.objects.size() > before.size());

		shadowOf(conversion).clickMenuItem(R.id.action_cancel);
		// finish is requested as soon as the cancel item is clicked, while the stored upload is
		// removed later, hence the wait that follows.
		assertTrue(conversion.isFinishing());
		StartApp.waitFor(() -> StandInServer.objects.keySet().equals(before));
	}

	@Test
	public void multiPagePdfToImageComesBackZipped() throws Exception {
		MainActivity main = StartApp.launch();
		// A png target for this pdf is expected to come back as scan.zip, with the note about one
		// PNG per page shown.
		ConversionActivity conversion = StartApp.convert(StartApp.options(main, file(main, "scan.pdf", "%PDF-1.4 pages".getBytes()).getPath()), "png");
		SuccessActivity success = (SuccessActivity) StartApp.finish(conversion);
		assertEquals("scan.zip", success.toFile.getName());
		TextView note = (TextView) success.findViewById(R.id.messageTitle);
		assertEquals(View.VISIBLE, note.getVisibility());
		assertEquals("The zip file contains one PNG file for each page.", note.getText().toString());
	}
}
