/*
 * Shows why a file conversion failed, using extras carried by the starting intent, and offers a
 * retry, an upgrade, support or email help. The title is picked from keywords in the message and
 * technical error, and the message itself is shown as the suggestion. Non-premium users get a
 * banner ad at the bottom. The Try Again button's label doubles as state: getTitle relabels it for
 * one error, and tapAgain reads that label to choose between the store page and a new main screen.
 */
package com.syronia.thefileconverterfree;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolor.mobihelp.Mobihelp;
import com.syronia.thefileconverterfree.iap.IAPActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class ErrorActivity extends Activity {
	File fromFile;
	Button btnTryAgain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		Bundle extras = getIntent().getExtras();
		// The intent must carry extras with fromFilePath, techError and message. A missing bundle
		// or path throws here, and a null message or techError throws later in getTitle.
		fromFile = new File(extras.getString("fromFilePath"));
		String techError = extras.getString("techError");
		String message = extras.getString("message");
		setContentView(R.layout.activity_error);
		
		TextView txtMessageTitle = (TextView) findViewById(R.id.messageTitle);
		TextView txtMessageSuggestions = (TextView) findViewById(R.id.messageSuggestions);
		// The button is looked up before getTitle runs, because getTitle may change its label.
		btnTryAgain = (Button)findViewById(R.id.btnTryAgain);
		txtMessageTitle.setText(getTitle(message, techError, fromFile));		
		txtMessageSuggestions.setText(getSuggestion(message, techError, fromFile));
		
		// MainActivity.cm is static and read here, so it must be set before this screen is
		// created.
		if (!MainActivity.cm.premium) {
			showAdmobAdOnBottom("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		}
	}
	
	public void showAdmobAdOnBottom(String unitID) {
		RelativeLayout rLayout;
		AdRequest adRequest;
		AdView adView;
		RelativeLayout.LayoutParams rLParams;
		Log.v("ADMOB", "ad view new");
		// Full width, content height, pinned to the bottom of R.id.mainLayout, which must be a
		// RelativeLayout for the cast below; the listener callbacks only log.
		rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(unitID);
		adRequest = new AdRequest.Builder()
		.build();
		rLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		rLayout.addView(adView, rLParams);
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){
	        @Override
	        public void onAdOpened() {
	        	Log.v("ADMOB", "ad opened");
	        }
	        @Override
	        public void onAdFailedToLoad(int errorCode) {
	        	Log.v("ADMOB", "ad failed to load" + errorCode);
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
	
	public String getTitle(String message, String techError, File fromFile){
		String messageTitle = getString(R.string.conversion_error);
		// Checks run in order and later matches overwrite earlier ones, e.g. a message containing
		// both system time and upload gets the upload title. A techError containing Bucket doe
		// overrides them all and also relabels the button.
		if (message.contains("system time")) {
			messageTitle = getString(R.string.system_time);
		}
		if (message.contains("upload")) {
			messageTitle = getString(R.string.upload_error);
		}
		if (message.contains("download")) {
			messageTitle = getString(R.string.download_error);
		}
		
		if (techError.contains("Bucket doe")) {
			messageTitle = getString(R.string.upgrade);
			btnTryAgain.setText(getString(R.string.upgrade));
		}
		
		return messageTitle;
	}	
	
	@Override
	public void onResume(){
		super.onResume();
		Notifier notifier = new Notifier((NotificationManager) getSystemService(NOTIFICATION_SERVICE), this, null);
		notifier.cancel();
	}
	
		
	public String getSuggestion(String message, String techError, File fromFile){
		// Every occurrence of "Error: " is removed, not only a leading one; techError and fromFile
		// are ignored.
		return message.replace("Error: ", "");
	}
	
	public void tapSupport(View view) {
		Mobihelp.showSupport(this);
	}
	
	public void emailHelp() {
		Intent emailIntent = new Intent(this, EmailHelpActivity.class);
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(emailIntent);
	}
	
	public void tapAgain(View view) {
		// Compares against the current string resource, so the upgrade path is taken only after
		// getTitle has set that exact label.
		if (btnTryAgain.getText().equals(getString(R.string.upgrade))) {
			upgrade();
		}
		else {
			another();
		}
	}
	
	public void upgrade() {
		try {
			Intent goToMarket;
			// A store integer of 2 opens the Amazon web page, and any other value uses the market:
			// scheme. If starting either one throws, e.g. when no app handles it, the Play web
			// page is tried instead.
			if (getResources().getInteger(R.integer.store) != 2) {
				goToMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id="+getString(R.string.package_str)));
			} else {
				goToMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.amazon.com/gp/mas/dl/android?p="+getString(R.string.package_str)));
			}
		    startActivity(goToMarket);
		} catch (Exception e) {
			Intent goToMarket = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id="+getString(R.string.package_str)));
		    startActivity(goToMarket);
		}
	}
	
	public void another() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if ((keyCode == KeyEvent.KEYCODE_BACK)) {
	    	// Back opens a new MainActivity, then the key event still goes on to the default
	    	// handling.
	    	another();
	    }    
	    return super.onKeyDown(keyCode, event);
	}
	
	public void submitIssue() {
		Mobihelp.showConversations(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.error, menu);
		MainActivity.cm.updateActionBar(menu);
	    View v = menu.findItem(R.id.credits).getActionView();
		Button numCredits = (Button)v.findViewById(R.id.numCredits);
		Button wordCredits = (Button)v.findViewById(R.id.wordCredits);
		LinearLayout creditsLayout = (LinearLayout)v.findViewById(R.id.creditsLayout);
	    
		View.OnClickListener ocl = new View.OnClickListener (){
			@Override
			public void onClick(View arg0) {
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
	    // The help item opens EmailHelpActivity; every item, including help, is still passed to
	    // the default handling.
	    if (item.getItemId() == R.id.help) emailHelp();
	    
	    return super.onOptionsItemSelected(item);
	}
}
