/*
 * Builds and shows the purchase screen, which offers six items in a fixed order: a monthly premium
 * subscription, lifetime premium, two credit packs, a rewarded video and a survey. IAPAdapter
 * renders the list, and each row's button reports its position to one shared click listener.
 * Prices and descriptions start from quick values in MainActivity.cm and are replaced when a
 * background MetadataTask for each billing product returns. Purchases go through the billing
 * processor taken from MainActivity.cm, and their results come back through onActivityResult.
 * Survey availability is tracked from the Pollfish callbacks, and a completed survey grants its
 * reward on the UI thread.
 */
package com.syronia.thefileconverterfree.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.syronia.thefileconverterfree.Analytics;
import com.syronia.thefileconverterfree.MainActivity;
import com.syronia.thefileconverterfree.R;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.pollfish.constants.Position;
import com.pollfish.interfaces.PollfishSurveyCompletedListener;
import com.pollfish.interfaces.PollfishSurveyNotAvailableListener;
import com.pollfish.interfaces.PollfishSurveyReceivedListener;
import com.pollfish.main.PollFish;

import java.io.File;
import java.util.ArrayList;

public class IAPActivity extends Activity implements PollfishSurveyReceivedListener, PollfishSurveyNotAvailableListener, PollfishSurveyCompletedListener
{
	/**
	 * Billing processor shared from MainActivity.cm; it is null-checked before result handling and
	 * before release.
	 */
	BillingProcessor bp;
	IAPAdapter iapListAdapter;
	/**
	 * Offer list shared by reference with the adapter; the click listener and MetadataTask both
	 * rely on its index order.
	 */
	ArrayList<IAP> IAPs;
	View.OnClickListener ocl;
	ListView listView;
	TextView noneLeft;
	File toFile;
	Context context;
	/**
	 * Set by the Pollfish callbacks; it decides whether the survey button opens a survey or shows
	 * a toast.
	 */
	Boolean pollfishAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iap);

		//initialize
		context = this;
		Analytics analytics = new Analytics();

		noneLeft = (TextView) findViewById(R.id.noneLeft);
		// The no-credits notice stays visible only while the credit count is below one.
		if(MainActivity.cm.getNumCredits()>=1) {
			noneLeft.setVisibility(View.GONE);
		}

		listView = (ListView) findViewById(R.id.listView);
		IAPs = new ArrayList<IAP>();

		IAP premiumSubscription = new IAP();
		premiumSubscription.sku = "com.syronia.thefileconverterfree.premiumsubscription2";
		premiumSubscription.title = getString(R.string.premium);
		premiumSubscription.subtitle = getString(R.string.subscription);
		// The quick description and price fill the row at once, and MetadataTask later overwrites
		// them with fetched values; the true flag looks this SKU up as a subscription.
		premiumSubscription.description = MainActivity.cm.getDescriptionQuick(premiumSubscription.sku, true);
		premiumSubscription.price = MainActivity.cm.getPriceQuick(premiumSubscription.sku, true);
		premiumSubscription.subButton = getString(R.string.per_month);
		premiumSubscription.type = 0;
		premiumSubscription.titleColor = R.color.gold_text;
		premiumSubscription.buttonColor = R.drawable.gold_button;
		premiumSubscription.belowButton = "";
		// An owned product shows a fixed marker character on its button instead of a price, and
		// MetadataTask leaves that button text alone.
		if(MainActivity.cm.ownsSku(premiumSubscription.sku)) {
			premiumSubscription.price = Character.toString((char) 0x2713);
		}
		IAPs.add(premiumSubscription);

		IAP premiumForever = new IAP();
		premiumForever.sku = "com.syronia.atfcfpremiumforever";
		premiumForever.title = getString(R.string.premium);
		premiumForever.subtitle = getString(R.string.forever);
		premiumForever.description = MainActivity.cm.getDescriptionQuick(premiumForever.sku, false);
		// Type 1 selects the simple row layout in the adapter and makes MetadataTask update the
		// button price; type 0 rows get the per-month line below the button instead.
		premiumForever.type = 1;
		premiumForever.titleColor = R.color.gold_text;
		premiumForever.buttonColor = R.drawable.gold_button;
		premiumForever.emphasize = true;
		premiumForever.price = MainActivity.cm.getPriceQuick(premiumForever.sku, false);
		if(MainActivity.cm.ownsSku(premiumForever.sku)) {
			premiumForever.price = Character.toString((char) 0x2713);
		}
		IAPs.add(premiumForever);

		IAP plus2Credits = new IAP();
		plus2Credits.title = "+2";
		plus2Credits.subtitle = getString(R.string.credits);
		plus2Credits.sku = "com.syronia.atfcf2credits";
		plus2Credits.description = MainActivity.cm.getDescriptionQuick(plus2Credits.sku, false);
		plus2Credits.type = 1;
		plus2Credits.titleColor = R.color.blue_text;
		plus2Credits.buttonColor = R.drawable.blue_button;
		plus2Credits.price = MainActivity.cm.getPriceQuick(plus2Credits.sku, false);
		IAPs.add(plus2Credits);

		IAP plus10Credits = new IAP();
		plus10Credits.title = "+10";
		plus10Credits.subtitle = getString(R.string.credits);
		plus10Credits.sku = "com.syronia.atfcf10credits";
		plus10Credits.description = MainActivity.cm.getDescriptionQuick(plus10Credits.sku, false);
		plus10Credits.type = 1;
		plus10Credits.titleColor = R.color.blue_text;
		plus10Credits.buttonColor = R.drawable.blue_button;
		plus10Credits.price = MainActivity.cm.getPriceQuick(plus10Credits.sku, false);
		IAPs.add(plus10Credits);

		// The video and survey offers have no SKU, so they go last and are skipped by the metadata
		// loop.
		IAP v4vc = new IAP();
		v4vc.title = "+.25";
		v4vc.subtitle = getString(R.string.watch_ads);
		v4vc.description = getString(R.string.desc_w);
		v4vc.price = "WATCH";
		v4vc.type = 1;
		v4vc.titleColor = R.color.blue_text;
		v4vc.buttonColor = R.drawable.gray_button;

		IAP pollfish = new IAP();
		pollfish.title = "+1";
		pollfish.subtitle = getString(R.string.take_survey);
		pollfish.description = getString(R.string.take30);
		pollfish.price = getString(R.string.start);
		pollfish.type = 1;
		pollfish.titleColor = R.color.blue_text;
		pollfish.buttonColor = R.drawable.gray_button;
		// The adding order fixes the positions: 0 subscription, 1 forever, 2 and 3 credit packs, 4
		// video and 5 survey, which are the option ids tested in setOcl.
		IAPs.add(v4vc);
		IAPs.add(pollfish);

		// The listener has to exist before it is handed to the adapter, otherwise the buttons
		// would be given a null listener.
		setOcl();
		iapListAdapter = new IAPAdapter(getBaseContext(), IAPs);
		iapListAdapter.ocl = ocl;
		listView.setAdapter(iapListAdapter);

		// Registers this activity as the latest context on the shared manager before any purchase
		// can start.
		MainActivity.cm.latestContext = this;
		bp = MainActivity.cm.bp;
		analytics.event("Shown IAP Screen");

			// Size minus two skips the last two offers, so one MetadataTask runs for each billing
			// product at indexes 0 to 3, passing its SKU, type and index as strings.
			for(int i = 0; i<IAPs.size()-2; i++)
			{
				IAP iap = IAPs.get(i);
				new MetadataTask().execute(iap.sku, ""+iap.type, ""+i);
			}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The billing processor gets the first chance at the result; the default handling receives
		// only results it does not handle, or every result when bp is null.
		if (bp == null || !bp.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	public void setOcl()
	{
		ocl = new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				// The tag is the row position set by IAPAdapter; for example, tapping the third
				// row gives 2, which buys the two-credit pack.
				int optionId = Integer.parseInt(view.getTag().toString());
				Log.i("OCL", "clicked"+optionId);

				if(optionId==4) {
					showV4VCad();
				} else if(optionId==5) {
					if(pollfishAvailable) {
						PollFish.show();
					} else {
						Toast.makeText(context, getString(R.string.nosurvey), Toast.LENGTH_SHORT).show();
					}
				} else if (optionId == 0) {
					Log.v("bp", "trying to subscribe 0");
					// These SKU strings repeat the ones set in onCreate, so the two places must
					// change together.
					bp.subscribe((Activity) context, "com.syronia.thefileconverterfree.premiumsubscription2");
				}
				else if (optionId == 1) {
					Log.v("bp", "trying to purchase 1");
					bp.purchase((Activity) context, "com.syronia.atfcfpremiumforever");
				}
				else if (optionId == 2) {
					Log.v("bp", "trying to purchase 2");
					bp.purchase((Activity) context, "com.syronia.atfcf2credits");
				}
				else if (optionId == 3) {
					Log.v("bp", "trying to purchase 3");
					bp.purchase((Activity) context, "com.syronia.atfcf10credits");
				}
			}
		};
	}

	/**
	 * Shows the rewarded video only when an ad is loaded and views remain; otherwise a toast names
	 * the check that failed.
	 */
	public void showV4VCad() {
		// Create V4VC ad object
		AdColonyV4VCAd ad = new AdColonyV4VCAd("YOUR_ADCOLONY_ZONE_ID");
		// Try to show the ad, if it is ready
		if (!ad.isReady()) {
			Toast.makeText(this, getString(R.string.no_ads_avail), Toast.LENGTH_LONG).show();
		} else if (ad.getAvailableViews()<=0) {
			Toast.makeText(this, getString(R.string.ads_limit), Toast.LENGTH_LONG).show();
		}
		else {
			ad.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// AdColony is paused here and resumed in onResume, following the activity lifecycle.
		AdColony.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Pollfish is initialised on every resume with this activity, which implements the survey
		// callbacks below.
		PollFish.customInit(this, "YOUR_POLLFISH_API_KEY", Position.BOTTOM_LEFT, 5);
		AdColony.resume( this );
	}

	@Override
	public void onPollfishSurveyReceived(boolean playfulSurveys, int surveyPrice) {
		Log.d("Pollfish", "Pollfish survey received - Playful survey: "+playfulSurveys+" with price: "+surveyPrice);
		pollfishAvailable = true;
		PollFish.hide(); //show button only when clicked
	}

	@Override
	public void onPollfishSurveyNotAvailable() {
		Log.d("Pollfish", "Survey not available!");
		pollfishAvailable = false;
	}

	@Override
	public void onPollfishSurveyCompleted(boolean playfulSurveys, int surveyPrice) {
		Log.d("Pollfish", "Pollfish survey completed - Playful survey: "+playfulSurveys+" with price: "+surveyPrice);
		// Clearing the flag makes later taps show the no-survey toast until a new survey is
		// received; the reward call itself is posted to the UI thread.
		pollfishAvailable = false;
		runOnUiThread(new Runnable(){
			public void run() {
				Log.d("UI thread", "I am the UI thread");
				MainActivity.cm.surveyReward();
			}
		});
	}

    @Override
    public void onDestroy() {
        if(bp != null){
            bp.release();
        }
        super.onDestroy();
    }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.files, menu);
    // Lets the shared manager update the items in the freshly inflated menu.
    MainActivity.cm.updateActionBar(menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    return super.onOptionsItemSelected(item);
  }

	/**
	 * Fetches the price and description of one billing product off the UI thread and writes them
	 * into the matching list entry; the three results travel back as one string joined by ---.
	 */
	private class MetadataTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... params)
		{
			Boolean sub = false;
			// Type 0 is the subscription, so its metadata is looked up with the subscription flag
			// set.
			if(params[1].equals("0")) {sub=true;}
			return MainActivity.cm.getPrice(params[0], sub)+"---"+MainActivity.cm.getDescription(params[0], sub)+"---"+params[2];
		}
		@Override
		protected void onPostExecute(String result)
		{
			String[] splitresult = result.split("---");
			// Only a result with exactly three parts is applied, so a price or description
			// containing --- drops the update; for example, 1.99---Ten credits---3 updates index
			// 3.
			if(splitresult.length==3)
			{
				int index = Integer.parseInt(splitresult[2]);
				IAP i = IAPs.get(index);
				i.description = splitresult[1];
				// One-time products get the fetched price on the button unless they are owned; the
				// subscription instead gets the price plus the per-month text below its button.
				if(i.type==1) {
					if(!MainActivity.cm.ownsSku(i.sku)) i.price = splitresult[0];
				} else {
					i.belowButton = splitresult[0]+getString(R.string.per_month);
				}
				IAPs.set(index, i);
				// Redraws the list so the changed entry appears.
				iapListAdapter.notifyDataSetChanged();
				Log.v("IAP", "updated!");
			}
		}
	}
}
