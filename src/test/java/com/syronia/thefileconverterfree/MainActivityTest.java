/*
 * Tests MainActivity's ways in. Launch creates the credit manager and billing processor, and a
 * typed path is passed on as the filePath extra. An empty field is refused with a toast. A chosen
 * file is handled whether the chooser returns a file uri or a content uri.
 */
package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startCreatesCreditManagerAndOpensOptionsWithTheTypedPath() throws Exception {
		MainActivity main = StartApp.launch();
		assertNotNull(MainActivity.cm);
		assertNotNull(MainActivity.cm.bp);

		OptionsActivity options = StartApp.options(main, "/sdcard/song.mp3");
		assertEquals("/sdcard/song.mp3", options.getIntent().getStringExtra("filePath"));
	}

	@Test
	public void emptyFieldOpensNothing() throws Exception {
		MainActivity main = StartApp.launch();
		((EditText) main.findViewById(R.id.filePath)).setText("  ");
		main.findViewById(R.id.convert).performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void chosenFileOpensOptions() throws Exception {
		MainActivity main = StartApp.launch();
		main.findViewById(R.id.chooseFile).performClick();
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A file uri passes straight through as its path.
		shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/clip.mkv")));
		assertEquals("/sdcard/clip.mkv", shadowOf(main).getNextStartedActivity().getStringExtra("filePath"));

		Uri chosen = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMovies%2Fclip.mkv");
		// The content uri is backed by a registered stream. With no display name given, the name
		// is expected to come from the uri's last segment, which decodes to
		// primary:Movies/clip.mkv and is cut to clip.mkv by File.getName.
		shadowOf(main.getContentResolver()).registerInputStream(chosen, new ByteArrayInputStream("a clip".getBytes()));
		main.findViewById(R.id.chooseFile).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, MainActivity.RESULT_OK, new Intent().setData(chosen));
		File copy = new File(shadowOf(main).getNextStartedActivity().getStringExtra("filePath"));
		assertEquals("clip.mkv", copy.getName());
		// The copy in the cache folder must hold the registered stream's bytes.
		assertArrayEquals("a clip".getBytes(), Files.readAllBytes(copy.toPath()));
	}
}
