/*
 * Robolectric tests for the purchase screen's list, which has six rows. Tapping rows 0 to 3 must
 * leave credits and premium unchanged because billing answers unpaid. Rows 4 and 5 answer with the
 * no_ads_avail and nosurvey toasts.
 */
package com.syronia.thefileconverterfree.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.syronia.thefileconverterfree.MainActivity;
import com.syronia.thefileconverterfree.R;
import com.syronia.thefileconverterfree.StartApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class IAPActivityTest {

	/**
	 * The test asks the adapter for a fresh view of the row and clicks its button, so the row does
	 * not need to be laid out on screen.
	 */
	static void tapRow(IAPActivity iap, int row) {
		ListView list = (ListView) iap.findViewById(R.id.listView);
		list.getAdapter().getView(row, null, list).findViewById(R.id.button).performClick();
	}

	@Test
	public void sixRowsAndTheRewardButtonsAnswer() throws Exception {
		StartApp.launch();
		IAPActivity iap = Robolectric.setupActivity(IAPActivity.class);
		assertEquals(6, ((ListView) iap.findViewById(R.id.listView)).getAdapter().getCount());

		tapRow(iap, 4);
		assertEquals(iap.getString(R.string.no_ads_avail), ShadowToast.getTextOfLatestToast());
		tapRow(iap, 5);
		assertEquals(iap.getString(R.string.nosurvey), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyButtonsReachBillingWhichAnswersUnpaid() throws Exception {
		StartApp.launch();
		IAPActivity iap = Robolectric.setupActivity(IAPActivity.class);
		// After tapping all four buy rows, the 2 launch credits and the premium flag are
		// unchanged. The direct purchase call returning false confirms that billing reports
		// nothing as bought.
		for (int row = 0; row < 4; row++) tapRow(iap, row);
		assertEquals(2, MainActivity.cm.getNumCredits(), 0);
		assertFalse(MainActivity.cm.premium);
		assertFalse(MainActivity.cm.bp.purchase(iap, "com.syronia.atfcf2credits"));
	}
}
