/*
 * Shows the result screen after a conversion and lets the user open, share or rate the file,
 * convert another one, or buy a subscription. onCreate reads the output path from the launching
 * intent, fills in the file details, starts a background price lookup through PriceTask, and runs
 * a 60-second countdown for a half-price offer on a worker thread that posts UI updates through
 * mHandler. The shared flag showOffer stops that thread, whether the countdown runs out, ads are
 * disabled or the activity is destroyed. Share and open failures show a dialog that can send the
 * user to a store search.
 */
package com.syronia.thefileconverterfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ralrolor.mobihelp.Mobihelp;
import com.syronia.thefileconverterfree.iap.IAPActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public class SuccessActivity extends Activity{
	/**
	 * Built from the "toFilePath" extra in onCreate; share and open both pass it to other apps as
	 * a file URI.
	 */
	File toFile;
	Analytics analytics;
	String toFilePath;
	Context context;
	TextView iapDesc, countdown, belowBuyButton;
	Button buyButton;
	RelativeLayout offerLayout;
	/**
	 * Created on the UI thread, so runnables posted to it from the countdown thread can safely
	 * touch views.
	 */
	Handler mHandler = new Handler();
	Notifier notifier;
	/**
	 * Read by the countdown thread on every loop; once it is false, that thread exits after its
	 * current sleep.
	 */
	boolean showOffer = true;
	/**
	 * Set when the activity object is constructed; the countdown measures its 60 seconds from this
	 * moment.
	 */
	long start_time = System.currentTimeMillis();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		analytics = new Analytics();
		// Records a used credit each time onCreate runs.
		MainActivity.cm.creditUsed();
		setContentView(R.layout.activity_success);
		context = this;
		final Intent intent = getIntent();

		dumpIntent(intent);

		toFilePath = intent.getStringExtra("toFilePath");
		// When "multizip" is true, "oldExt" must also be present, because it is upper-cased
		// unconditionally below.
		boolean multizip = intent.getBooleanExtra("multizip", false);
		String oldExt = intent.getStringExtra("oldExt");

		toFile = new File(toFilePath);
		TextView mainFilename = (TextView) findViewById(R.id.mainFilename);
		TextView mainFilepath = (TextView) findViewById(R.id.mainFilepath);
		TextView multizipText = (TextView) findViewById(R.id.messageTitle);
		iapDesc = (TextView) findViewById(R.id.iapDesc);
		countdown = (TextView) findViewById(R.id.countdown);
		belowBuyButton = (TextView) findViewById(R.id.belowBuyButton);
		buyButton = (Button) findViewById(R.id.buyButton);
		// Draws the second price with a strike-through so it reads as the regular price next to
		// the offer price.
		belowBuyButton.setPaintFlags(belowBuyButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		// This local final variable is what the countdown runnable captures and hides; the field
		// of the same name is not assigned here.
		final RelativeLayout offerLayout = (RelativeLayout) findViewById(R.id.offerLayout);
		TextView rate_msg = (TextView) findViewById(R.id.rate_msg);
		if(multizip){
			multizipText.setText(getString(R.string.zip_contains) +" "+oldExt.toUpperCase()+" "+getString(R.string.each_page));
			multizipText.setVisibility(View.VISIBLE);
		}
		mainFilename.setText(toFile.getName());
		mainFilepath.setText(FileUtils.getPathWithoutFilename(toFile).getAbsolutePath());
		// A store value of 2 switches the rating message, and the later store links, to the
		// alternative store.
		if(getResources().getInteger(R.integer.store)==2){
			rate_msg.setText(R.string.rate_msg_amazon);
		}
		// If ads should not be shown, the offer is hidden and showOffer is cleared before the
		// countdown thread starts, so that thread's loop never runs.
		if(!MainActivity.cm.shouldShowAds()){
			offerLayout.setVisibility(View.GONE);
			showOffer = false;
		}

		// Seeds the label with the full 60 seconds so it is not blank before the first tick about
		// 100 ms later.
		String countdownText = getString(R.string.countdown, "60");
		countdown.setText(countdownText);

		buyButton.setOnClickListener(buttonListener);
		new PriceTask().execute();

		// Updates the offer countdown every 100 ms and hides the offer after 60 seconds
		new Thread(new Runnable() {
			public void run() {
				while(showOffer){
					try {
						Thread.sleep(100);
						mHandler.post(new Runnable(){
							public void run(){
								// Remaining milliseconds; for example, 12,340 ms after start this
								// gives 60,000 - 12,340 = 47,660, shown below as "47.7".
								double time_left = 60*1000 -(System.currentTimeMillis()-start_time);
								if(time_left<0){
									offerLayout.setVisibility(View.GONE);
									showOffer = false;
								} else {
									// Formats with one decimal using the default locale, so some
									// devices show a comma as the separator.
									String time = String.format("%.1f", (time_left/1000));
									String countdownText = getString(R.string.countdown, time);
									countdown.setText(countdownText);
								}
							}
						});
					} catch (Exception e) {

					} 
				}
			}
		}).start();

		// Only non-premium users get the bottom banner.
		if(!MainActivity.cm.premium){
			showAdmobAdOnBottom("ca-app-pub-0000000000000000/0000000000");
		}
	}
	// Monitors the start-click event of button
	View.OnClickListener buttonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Log.v("bp", "trying to subscribe half price");
			MainActivity.cm.bp.subscribe((SuccessActivity) context, "com.syronia.thefileconverterfree.premiumsubscription");
		}
	};
	/**
	 * Appends a smart-banner AdView to the mainLinear container and requests an ad; the listener
	 * only logs ad lifecycle events.
	 */
	public void showAdmobAdOnBottom(String unitId) {
		Log.v("ADMOB","ad view new");
		RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT
				);

		rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

		AdView adView = new AdView(this);

		// Sets the AdSize as the Smart Banner
		adView.setAdSize(AdSize.SMART_BANNER);

		// This is the ad unit ID for the banner
		adView.setAdUnitId(unitId);

		// Creates ad request for the AdView
		AdRequest adRequest = new AdRequest.Builder().build();
		LinearLayout rLayout = (LinearLayout)findViewById(R.id.mainLinear);
		rLayout.addView(adView, rLParams);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdOpened() {
				Log.v("ADMOB", "ad opened");
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.v("ADMOB", "ad failed to load"+errorCode);
			}
			@Override
			public void onAdLeftApplication() {
				Log.v("ADMOB", "ad left");
			}

			@Override
			public void onAdClosed() {
				Log.v("ADMOB", "ad closed");
			}
			@Override
			public void onAdLoaded() {
				Log.v("ADMOB", "ad loaded");
			}
		});
	}
	public void showIAPs() {
		Intent IAPIntent = new Intent(this, IAPActivity.class);
		startActivity(IAPIntent);
	}
	/**
	 * Logs every extra of the intent as key=value at error level, between start and end markers;
	 * it does nothing when the intent has no extras.
	 */
	public static  void dumpIntent(Intent i){
		String LOG_TAG = "DI";
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			Log.e(LOG_TAG,"Dumping Intent start");
			while (it.hasNext()) {
				String key = it.next();
				Log.e(LOG_TAG,"[" + key + "=" + bundle.get(key)+"]");
			}
			Log.e(LOG_TAG,"Dumping Intent end");
		}
	}
	/**
	 * Fetches the two subscription prices and the description off the UI thread, then shows them
	 * on the offer views.
	 */
	private class PriceTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
		}
		@Override
		protected String doInBackground(String... s) {
			// Joins the three values with "---" so a single String can carry them to
			// onPostExecute.
			return MainActivity.cm.getPrice("com.syronia.thefileconverterfree.premiumsubscription", true)+"---"+
					MainActivity.cm.getPrice("com.syronia.thefileconverterfree.premiumsubscription2", true)+"---"+
					MainActivity.cm.getDescription("com.syronia.thefileconverterfree.premiumsubscription", true);
		}

		@Override
		protected void onPostExecute(String result) {
			String[] parts = result.split("---");
			// Updates the views only when the split yields exactly three parts. An empty
			// description ("a---b---") drops its trailing empty part and leaves two, so the views
			// keep their layout defaults.
			if(parts.length == 3){
				buyButton.setText(parts[0]);
				belowBuyButton.setText(parts[1]+"/month");
				iapDesc.setText(parts[2]);
			}

		}
	}
	@Override
	protected void onNewIntent(Intent intent){
		Log.v("AIC", "ON NEW INTENT");

		Log.v("intent data string",""+intent.toString());
		dumpIntent(intent);
		super.onNewIntent(intent);
	}
	@Override 
	public void onResume(){
		Log.v("AIC", "RESUME!");
		super.onResume();
		// Builds a new Notifier on each resume and calls cancel on it, so the step repeats
		// whenever the user returns to this screen.
		notifier = new Notifier((NotificationManager) getSystemService(NOTIFICATION_SERVICE), this, null);
		notifier.cancel();
	}
	@Override
	protected void onDestroy(){
		showOffer = false; // ends the countdown's thread
		super.onDestroy();
	}
	public void tapShare(View v){
		share();
	}
	public void tapOpen(View v){
		open();
	}
	/**
	 * With fewer than one credit left, the user is sent to the purchase screen instead of starting
	 * a new conversion.
	 */
	public void tapAnother(View v){
		if(MainActivity.cm.getNumCredits()<1){
			showIAPs();
		} else {
			another();
		}
	}
	public void tapSubmitIssue(View v){
		Mobihelp.showConversations(this);
	}
	public void emailHelp(){
		Intent emailIntent = new Intent(this, EmailHelpActivity.class);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(emailIntent);
	}
	public void tapRateUs(View v){
		rate();
	}
	/**
	 * Sends the output file through a chooser, with a MIME type guessed from the extension. Any
	 * exception while building or starting the chooser logs the event and shows a dialog that
	 * cannot be dismissed by tapping outside it.
	 */
	public void share(){
		try{
			Intent share = new Intent(Intent.ACTION_SEND);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					FileUtils.getExt(toFilePath));
			share.setType(mimeType);
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(toFile));
			startActivity(Intent.createChooser(share, "Share File"));
		} catch (Exception e){
			Crashlytics.log("No apps to share file");
			analytics.eventCantShare(FileUtils.getExt(toFilePath), toFilePath);
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Outside store 2 the dialog offers a store search for the extension followed by "
			// file"; both variants finish this activity on Cancel.
			if(getResources().getInteger(R.integer.store)!=2){
				builder
				.setMessage(R.string.you_don_t_have_any_apps_that_can_share)
				.setCancelable(false)
				.setPositiveButton("Search in market",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent updateIntent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://search?q="+FileUtils.getExt(toFilePath)+" file"));
						startActivity(updateIntent);
					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						finish();
					}
				});
			} else {
				builder
				.setMessage(R.string.you_don_t_have_any_apps_that_can)
				.setCancelable(false)
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						finish();
					}
				});
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	/**
	 * Same flow as share, but for viewing: the file URI and the guessed MIME type go to an
	 * ACTION_VIEW chooser, and the fallback search uses the extension followed by " reader".
	 */
	public void open(){
		final String toExt = FileUtils.getExt(toFilePath);
		try{
			Intent open = new Intent(Intent.ACTION_VIEW);
			String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(toExt);
			open.setDataAndType(Uri.fromFile(toFile),mimeType);
			startActivity(Intent.createChooser(open,"Open File"));
		} catch (Exception e){
			Crashlytics.log("No apps to open");
			analytics.eventCantOpen(toExt, toFilePath);
			e.printStackTrace();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			if(getResources().getInteger(R.integer.store)!=2){
				builder
				.setMessage(R.string.you_don_t_have_any_apps_that_can_open_this_type_of_file_you_can_search_for_one_in_the_market)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.search_on_store),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent updateIntent = new Intent(Intent.ACTION_VIEW, 
								Uri.parse("market://search?q="+toExt+" reader"));
						startActivity(updateIntent);
					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						finish();
					}
				});
			} else {
				builder
				.setMessage(R.string.you_don_t_have_any_apps_that_can_open_this_type_of_file_try_looking_for_one_on_the_app_store)
				.setCancelable(false)
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
						finish();
					}
				});
			}
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	public void another(){
		Intent intent = new Intent(this,MainActivity.class);
		startActivity(intent);
	}
	/**
	 * Logs the tap, then opens the store listing for this package: a market URI outside store 2, a
	 * web URL for store 2. If starting either one throws, it falls back to the web store page.
	 */
	public void rate(){
		Answers.getInstance().logCustom(new CustomEvent("Review Request Tapped"));
		try {
			Intent goToMarket = null;
			if(getResources().getInteger(R.integer.store)!=2){
				goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getString(R.string.package_str)));
			} else {
				goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+getString(R.string.package_str)));
			}
			startActivity(goToMarket);
		}catch (Exception e) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+getString(R.string.package_str)));
			startActivity(goToMarket);
		}
	}
	public void submitIssue(){
		Mobihelp.showConversations(this);
	}
	@Override 
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Back opens the main screen and then still passes the key to the default handling, which
		// normally finishes this activity.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			another();
		}
		return super.onKeyDown(keyCode, event);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.success, menu);
		MainActivity.cm.updateActionBar(menu);
		// The credits menu item uses a custom action view; the count, its label and their
		// container all open the purchase screen.
		final View v = menu.findItem(R.id.credits).getActionView();
		Button numCredits = (Button) v.findViewById(R.id.numCredits);
		Button wordCredits = (Button) v.findViewById(R.id.wordCredits);
		LinearLayout creditsLayout = (LinearLayout) v.findViewById(R.id.creditsLayout);
		View.OnClickListener ocl = new View.OnClickListener(){
			public void onClick(View arg0){
				showIAPs();
			}
		};
		numCredits.setOnClickListener(ocl);
		wordCredits.setOnClickListener(ocl);
		creditsLayout.setOnClickListener(ocl);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The menu's share item runs the same flow as the Share button.
		case R.id.menu_item_share:
			share();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
