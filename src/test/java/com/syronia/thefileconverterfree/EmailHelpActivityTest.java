/*
 * Tests EmailHelpActivity's two buttons: email opens a mailto view with the help subject, and
 * premium opens IAPActivity. When no activity can handle the mail intent, a "No Email App" dialog
 * is shown instead.
 */
package com.syronia.thefileconverterfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.syronia.thefileconverterfree.iap.IAPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailHelpActivityTest {

	@Test
	public void emailOpensMailtoAndPremiumOpensPurchases() throws Exception {
		// launch starts StandInServer and creates MainActivity.cm before the help screen is built.
		StartApp.launch();
		EmailHelpActivity help = Robolectric.setupActivity(EmailHelpActivity.class);
		help.findViewById(R.id.email).performClick();
		Intent mail = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:help@support.example?subject=Help Request"));

		help.findViewById(R.id.getPremium).performClick();
		assertEquals(IAPActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void withoutEmailAppExplainsInADialog() throws Exception {
		StartApp.launch();
		EmailHelpActivity help = Robolectric.setupActivity(EmailHelpActivity.class);
		// With checkActivities on, Robolectric throws ActivityNotFoundException for any intent
		// that no activity resolves, as happens on a device without a mail app.
		shadowOf(help.getApplication()).checkActivities(true);
		help.findViewById(R.id.email).performClick();
		assertEquals("No Email App", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
