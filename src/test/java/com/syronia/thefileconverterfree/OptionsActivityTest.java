/*
 * Tests OptionsActivity in four cases. It can be opened from a share intent carrying a file or
 * content uri. A URL is shown by its domain, with the target formats sorted. Users without credits
 * are sent to IAPActivity, and a file over the size limit is refused. Tests launch through
 * StartApp first, so MainActivity.cm exists before the options screen is built.
 */
package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.syronia.thefileconverterfree.iap.IAPActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsActivityTest {

	@Test
	public void sharedFileOpensOptionsWithIt() throws Exception {
		MainActivity main = StartApp.launch();
		Intent share = new Intent(Intent.ACTION_SEND).setType("audio/mpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/sdcard/Music/song.mp3")));
		// The manifest is expected to register OptionsActivity as the first handler for an audio
		// share.
		assertEquals(OptionsActivity.class.getName(),
				main.getPackageManager().queryIntentActivities(share, 0).get(0).activityInfo.name);

		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, share).setup().get();
		assertEquals("song.mp3", StartApp.text(options, R.id.lblFromFile));
		// A local file shows its name and its parent folder, with no "via" prefix.
		assertEquals("/sdcard/Music", StartApp.text(options, R.id.lblFromVia));

		Uri shared = Uri.parse("content://com.android.providers.downloads.documents/document/42");
		shadowOf(main.getContentResolver()).registerInputStream(shared, new ByteArrayInputStream("a song".getBytes()));
		// The fake cursor returns song.mp3 for every column, so the cached copy is named song.mp3
		// rather than the uri's last segment, 42.
		shadowOf(main.getContentResolver()).setCursor(shared, new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public String getString(int column) { return "song.mp3"; }
			public void close() { }
		});
		// putExtra replaces the file uri on the same intent, so the second screen gets the content
		// uri.
		options = Robolectric.buildActivity(OptionsActivity.class, share.putExtra(Intent.EXTRA_STREAM, shared)).setup().get();
		assertEquals("song.mp3", StartApp.text(options, R.id.lblFromFile));
		assertArrayEquals("a song".getBytes(), Files.readAllBytes(options.fromFile.toPath()));
	}

	@Test
	public void urlIsShownViaItsDomainWithSortedFormats() throws Exception {
		OptionsActivity options = StartApp.options(StartApp.launch(), "http://www.files.example/clip.avi");
		assertEquals("clip.avi", StartApp.text(options, R.id.lblFromFile));
		assertEquals("via files.example", StartApp.text(options, R.id.lblFromVia));

		Spinner spinner = (Spinner) options.findViewById(R.id.spinner);
		// No entry may sort after the one that follows it, so the list must be in ascending string
		// order.
		for (int i = 1; i < spinner.getCount(); i++)
			assertTrue(spinner.getItemAtPosition(i - 1).toString().compareTo(spinner.getItemAtPosition(i).toString()) <= 0);
		// Selecting the last entry is expected to give clip.zip. Idling the looper lets the
		// selection listener update the label first.
		spinner.setSelection(spinner.getCount() - 1);
		shadowOf(options.getMainLooper()).idle();
		assertEquals("clip.zip", StartApp.text(options, R.id.lblToFile));
	}

	@Test
	public void goWithoutCreditsOpensPurchases() throws Exception {
		MainActivity main = StartApp.launch();
		// Two used credits are expected to leave none, so opening options goes straight to
		// purchases, and tapping Go does the same again.
		MainActivity.cm.creditUsed();
		MainActivity.cm.creditUsed();
		OptionsActivity options = StartApp.options(main, "/sdcard/song.mp3");
		assertEquals(IAPActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());

		options.findViewById(R.id.go).performClick();
		assertEquals(IAPActivity.class.getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void fileOverTheLimitIsRefused() throws Exception {
		MainActivity main = StartApp.launch();
		File big = new File(main.getCacheDir(), "big.mkv");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// setLength makes the file one byte over 100,000,000 without writing any data, just
			// past the limit the 100 MB message refers to.
			file.setLength(100000001);
		}
		OptionsActivity options = StartApp.options(main, big.getPath());
		options.findViewById(R.id.go).performClick();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("File Too Large", shadowOf(dialog).getTitle().toString());
		assertEquals(main.getString(R.string.must_be_smaller_100mb), shadowOf(dialog).getMessage().toString());
		// The file is refused before any ConversionActivity starts.
		assertNull(shadowOf(options).getNextStartedActivity());
	}
}
