/*
 * Robolectric tests for CreditManager's stored credits, premium status, purchase handling and
 * credit label. Each test launches the app and works on the static MainActivity.cm. restart()
 * builds a new manager on the same activity that loads what the first one saved. Credits are
 * doubles, compared with a tolerance of 0.
 */
package com.syronia.thefileconverterfree.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.widget.Button;
import android.widget.PopupMenu;

import com.syronia.thefileconverterfree.MainActivity;
import com.syronia.thefileconverterfree.R;
import com.syronia.thefileconverterfree.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreditManagerTest {
	MainActivity main;
	CreditManager cm;

	@Before
	public void start() throws Exception {
		main = StartApp.launch();
		cm = MainActivity.cm;
	}

	/**
	 * The new manager shares the old one's bp, so any billing query it makes sees the same
	 * purchase state.
	 */
	CreditManager restart() {
		CreditManager restarted = new CreditManager(main);
		restarted.bp = cm.bp;
		return restarted;
	}

	@Test
	public void creditsSurviveARestartAndMergeWhenAFileIsLost() {
		// From the 2 launch credits, adding 10 and using 1 gives 11. Even after deleting the
		// primary file, and then both files, a restart still recovers 11, so the count is kept
		// somewhere besides those two files.
		cm.creditAdded(10);
		cm.creditUsed();
		assertEquals(11, restart().credits, 0);

		assertTrue(cm.getPrimaryFile().delete());
		assertEquals(11, restart().credits, 0);

		assertTrue(cm.getPrimaryFile().delete());
		assertTrue(cm.getSecondaryFile().delete());
		assertEquals(11, restart().credits, 0);
	}

	@Test
	public void eachProductCreditsOrGrantsPremium() {
		// Credit packs add their amount: 2 at launch plus 2 gives 4, then plus 10 gives 14.
		// Neither pack sets premium.
		cm.onProductPurchased("com.syronia.atfcf2credits", null);
		assertEquals(4, cm.getNumCredits(), 0);
		cm.onProductPurchased("com.syronia.atfcf10credits", null);
		assertEquals(14, cm.getNumCredits(), 0);
		assertFalse(cm.premium);

		// Each premium id is bought on a fresh manager with premium reset to false. Premium makes
		// getNumCredits report 10000 while the stored credits stay at 14.
		String[] premiumIds = {"com.syronia.atfcfpremiumforever", "com.syronia.atfcfpremiumsubscription",
				"com.syronia.thefileconverterfree.premiumsubscription2", "com.syronia.thefileconverterfree.premiumsubscription"};
		for (String id : premiumIds) {
			CreditManager buyer = restart();
			buyer.premium = false;
			buyer.onProductPurchased(id, null);
			assertTrue(id, buyer.premium);
			assertEquals(10000, buyer.getNumCredits(), 0);
			assertEquals(id, 14, buyer.credits, 0);
		}
	}

	@Test
	public void foreverMarkerStaysButASubscriptionLapsesUnlessBillingOwnsIt() {
		// The limit is 100000000 without premium and 1000000000 with it.
		assertEquals(100000000, cm.fileSizeLimit());
		// As the test name puts it, adding 899 marks a subscription: a restart sees premium, but
		// loadPremium clears it because billing owns none, and later restarts stay without
		// premium. Adding 999 marks premium forever, and it survives repeated restarts.
		cm.creditAdded(899);
		CreditManager restarted = restart();
		assertTrue(restarted.premium);
		assertEquals(1000000000, restarted.fileSizeLimit());
		restarted.loadPremium();
		assertFalse(restarted.premium);
		assertFalse(restart().premium);

		cm.creditAdded(999);
		assertTrue(restart().premium);
		assertTrue(restart().premium);
	}

	@Test
	public void actionBarShowsFractionsAndInfinity() {
		// A PopupMenu supplies a Menu to inflate R.menu.files into without an action bar.
		// numCredits is the button inside the credits item's action view.
		Menu menu = new PopupMenu(main, main.findViewById(R.id.convert)).getMenu();
		main.getMenuInflater().inflate(R.menu.files, menu);
		Button numCredits = (Button) menu.findItem(R.id.credits).getActionView().findViewById(R.id.numCredits);

		cm.updateActionBar(menu);
		assertEquals("2", numCredits.getText().toString());
		// No updateActionBar call comes between creditAdded and the check, so creditAdded
		// refreshes the label itself. Fractions keep their decimals (2 + .25 shows "2.25") while
		// whole counts show without them. A negative count shows "0", and premium shows the
		// infinity sign.
		cm.creditAdded(.25);
		assertEquals("2.25", numCredits.getText().toString());
		cm.credits = -1;
		cm.updateActionBar(menu);
		assertEquals("0", numCredits.getText().toString());
		cm.premium = true;
		cm.updateActionBar(menu);
		assertEquals("\u221e", numCredits.getText().toString());
	}
}
