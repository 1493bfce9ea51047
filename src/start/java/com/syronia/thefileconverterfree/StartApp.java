package com.syronia.thefileconverterfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/**
 * The start: runs the app under Robolectric with the stand-in server, as a user would.
 * mvn -q test -Dtest=StartApp -Dinput=PATH_OR_URL -Dto=FORMAT
 * Its steps are also the tests' way through the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Starts the stand-in server and launches MainActivity afresh. */
	public static MainActivity launch() throws Exception {
		StandInServer.start();
		// Forces MainActivity.onCreate to build a new CreditManager, so no credits carry over from
		// an earlier launch.
		MainActivity.cm = null;
		return Robolectric.setupActivity(MainActivity.class);
	}

	/** Builds the activity that the given one started last. */
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity consumes the intent, so each started activity can be taken once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Types the input into MainActivity and taps Convert. */
	public static OptionsActivity options(MainActivity main, String input) {
		((EditText) main.findViewById(R.id.filePath)).setText(input);
		main.findViewById(R.id.convert).performClick();
		return next(main, OptionsActivity.class);
	}

	/** Chooses the format, taps Go and Convert on the Wi-Fi warning. */
	public static ConversionActivity convert(OptionsActivity options, String to) {
		Spinner spinner = (Spinner) options.findViewById(R.id.spinner);
		// Matches case-insensitively; if no item matches, the spinner keeps its current selection.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(to)) spinner.setSelection(i);
		options.findViewById(R.id.go).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so the started ConversionActivity is recorded before next looks for
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return next(options, ConversionActivity.class);
	}

	/** Waits for the conversion to start SuccessActivity or ErrorActivity, and builds it. */
	public static Activity finish(final ConversionActivity conversion) {
		// peek leaves the intent in place for next to consume.
		waitFor(() -> shadowOf(conversion).peekNextStartedActivity() != null);
		String started = shadowOf(conversion).peekNextStartedActivity().getComponent().getClassName();
		Class<? extends Activity> type = started.endsWith("SuccessActivity") ? SuccessActivity.class : ErrorActivity.class;
		return next(conversion, type);
	}

	/** Runs the main looper until the condition holds (the work itself runs on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Two minutes at most, polled every 50 ms.
		long end = System.currentTimeMillis() + 120_000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Lets callbacks posted from the worker threads run on the main looper.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	@Test
	public void start() throws Exception {
		// mp4 unless -Dto is given.
		String input = System.getProperty("input"), to = System.getProperty("to", "mp4");
		if (input == null) throw new IllegalArgumentException("give -Dinput=PATH_OR_URL -Dto=FORMAT");
		OptionsActivity options = options(launch(), input);
		System.out.println("Options: from " + text(options, R.id.lblFromFile) + " (" + text(options, R.id.lblFromVia) + ")");
		ConversionActivity conversion = convert(options, to);
		System.out.println("Converting: " + text(conversion, R.id.conversionDesc));
		Activity result = finish(conversion);
		if (result instanceof SuccessActivity) {
			File file = ((SuccessActivity) result).toFile;
			System.out.println("Success: " + text(result, R.id.mainFilename) + " in " + text(result, R.id.mainFilepath));
			// Robolectric's storage goes with the JVM: keep a copy in target/
			File kept = new File("target", file.getName());
			// Copied because the converted file lives in Robolectric's storage, which is lost when
			// the JVM exits.
			Files.copy(file.toPath(), kept.toPath(), StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Converted file: " + kept.getAbsolutePath() + ", " + kept.length() + " bytes");
		} else {
			System.out.println("Error: " + text(result, R.id.messageTitle) + ": " + text(result, R.id.messageSuggestions));
		}
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
