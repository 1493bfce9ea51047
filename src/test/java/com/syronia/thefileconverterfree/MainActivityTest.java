package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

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
		shadowOf(main).receiveResult(pick, MainActivity.RESULT_OK, new Intent().setData(android.net.Uri.parse("file:///sdcard/clip.mkv")));
		assertEquals("/sdcard/clip.mkv", shadowOf(main).getNextStartedActivity().getStringExtra("filePath"));
	}
}
