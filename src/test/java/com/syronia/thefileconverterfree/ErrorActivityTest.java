/*
 * Tests how ErrorActivity picks its title and button from the message and technical error it is
 * started with. Every message starts with "Error: ", which the screen strips before showing the
 * rest. The title depends on which known text follows. A missing-bucket technical error turns Try
 * Again into an Upgrade button that opens the store.
 */
package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorActivityTest {

	/**
	 * Builds the screen from the same three extras a failed conversion passes: message, techError
	 * and fromFilePath.
	 */
	static ErrorActivity error(MainActivity main, String message, String techError) {
		Intent intent = new Intent(main, ErrorActivity.class).putExtra("message", message)
				.putExtra("techError", techError).putExtra("fromFilePath", "/sdcard/song.mp3");
		return Robolectric.buildActivity(ErrorActivity.class, intent).setup().get();
	}

	@Test
	public void titleFollowsTheKindOfError() throws Exception {
		MainActivity main = StartApp.launch();
		// Each pair holds the message given and the title expected. The system time and download
		// cases reuse the app's own strings, so a change in wording keeps the test in step.
		String[][] cases = {
				{"Error: something went wrong", "Conversion Error"},
				{"Error: " + main.getString(R.string.upload_could_not_complete_because_your_system_time), "System Time Error"},
				{"Error: the upload stopped", "Upload Error"},
				{"Error: " + main.getString(R.string.download_failed_please_check_your_internet_connection_and_try_again_), "Download Error"}};
		for (String[] c : cases) {
			ErrorActivity error = error(main, c[0], "tech");
			assertEquals(c[1], StartApp.text(error, R.id.messageTitle));
			assertEquals(c[0].substring("Error: ".length()), StartApp.text(error, R.id.messageSuggestions));
			// For every kind of error, Try Again is expected to return to MainActivity.
			error.findViewById(R.id.btnTryAgain).performClick();
			assertEquals(MainActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void missingBucketAsksToUpgrade() throws Exception {
		MainActivity main = StartApp.launch();
		ErrorActivity error = error(main, "Error: " + main.getString(
				R.string.you_are_using_an_outdated_version_of_this_app_you_must_upgrade_to_the_latest_version_to_convert_files_),
				"Bucket doesn't exist: thefileconverter");
		assertEquals("Upgrade", StartApp.text(error, R.id.messageTitle));
		assertEquals("Upgrade", StartApp.text(error, R.id.btnTryAgain));
		error.findViewById(R.id.btnTryAgain).performClick();
		// The Upgrade button opens this package's store page through a market uri.
		assertEquals("market://details?id=com.syronia.thefileconverterfree", shadowOf(error).getNextStartedActivity().getDataString());
	}

	@Test
	public void helpMenuOpensEmailHelp() throws Exception {
		ErrorActivity error = error(StartApp.launch(), "Error: x", "y");
		// The help menu item is expected to lead to EmailHelpActivity.
		shadowOf(error).clickMenuItem(R.id.help);
		assertEquals(EmailHelpActivity.class.getName(), shadowOf(error).getNextStartedActivity().getComponent().getClassName());
	}
}
