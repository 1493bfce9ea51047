/*
 * Robolectric tests for the screen shown after a conversion. Each test launches the app through
 * StartApp, writes a 100-byte song.mp4 with ConversionTest's helpers, and starts SuccessActivity
 * with that file's path in the toFilePath extra. Button clicks are checked through the intents
 * Robolectric's shadow records as started. Credit counts are read from the static MainActivity.cm
 * after the launch.
 */
package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syronia.thefileconverterfree.iap.IAPActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SuccessActivityTest {

	/**
	 * setup() runs the activity through create, start and resume before returning, so the credit
	 * spend and the labels the tests read are already in place.
	 */
	static SuccessActivity success() throws Exception {
		MainActivity main = StartApp.launch();
		File result = ConversionTest.file(main, "song.mp4", ConversionTest.bytes(100));
		return Robolectric.buildActivity(SuccessActivity.class,
				new Intent(main, SuccessActivity.class).putExtra("toFilePath", result.getPath())).setup().get();
	}

	/**
	 * Each call takes the next recorded start off the shadow's queue. After two clicks, two calls
	 * give the two intents in click order.
	 */
	static Intent started(SuccessActivity success) {
		return shadowOf(success).getNextStartedActivity();
	}

	@Test
	public void spendsACreditAndShowsTheFile() throws Exception {
		SuccessActivity success = success();
		// The launch leaves 2 credits and showing this screen spends one, which gives 1. The third
		// argument is the tolerance for comparing doubles.
		assertEquals(1, MainActivity.cm.getNumCredits(), 0);
		assertEquals("song.mp4", StartApp.text(success, R.id.mainFilename));
		// The path label holds the folder the file sits in (here the cache directory), not the
		// file's full path.
		assertEquals(success.getCacheDir().getPath(), StartApp.text(success, R.id.mainFilepath));
	}

	@Test
	public void openAndShareStartChoosers() throws Exception {
		SuccessActivity success = success();
		success.findViewById(R.id.open).performClick();
		Intent open = started(success);
		assertEquals(Intent.ACTION_CHOOSER, open.getAction());
		// A chooser carries the real intent in EXTRA_INTENT. Its type is expected to follow the
		// .mp4 file, which gives video/mp4.
		Intent view = open.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());

		success.findViewById(R.id.share).performClick();
		// Only the path of the shared stream Uri is compared, so the test does not depend on the
		// Uri's scheme or authority.
		Intent share = started(success).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(success.toFile.getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
	}

	@Test
	public void convertAnotherChecksCredits() throws Exception {
		SuccessActivity success = success();
		success.findViewById(R.id.another).performClick();
		// With 1 credit left after the spend, this button opens MainActivity. Once creditUsed
		// brings the count to 0, the same button opens the purchase screen instead.
		assertEquals(MainActivity.class.getName(), started(success).getComponent().getClassName());

		MainActivity.cm.creditUsed();
		success.findViewById(R.id.another).performClick();
		assertEquals(IAPActivity.class.getName(), started(success).getComponent().getClassName());
	}

	@Test
	public void rateOpensTheStorePage() throws Exception {
		SuccessActivity success = success();
		success.findViewById(R.id.rate).performClick();
		assertEquals("market://details?id=com.syronia.thefileconverterfree", started(success).getDataString());
	}

	@Test
	public void offerShowsPricesAndCountsDown() throws Exception {
		final SuccessActivity success = success();
		// The price labels are filled later, so the test polls until the buy button has text
		// before reading any of the three labels.
		StartApp.waitFor(() -> StartApp.text(success, R.id.buyButton).length() > 0);
		assertEquals("$0.99", StartApp.text(success, R.id.buyButton));
		assertEquals("$1.99/month", StartApp.text(success, R.id.belowBuyButton));
		assertEquals(success.getString(R.string.desc1), StartApp.text(success, R.id.iapDesc));

		final String first = StartApp.text(success, R.id.countdown);
		// The assert after the wait repeats the condition, so the test still fails here if waitFor
		// returns without the countdown text changing.
		StartApp.waitFor(() -> !StartApp.text(success, R.id.countdown).equals(first));
		assertNotEquals(first, StartApp.text(success, R.id.countdown));
	}
}
