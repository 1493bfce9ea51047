/*
 * Lets the user pick a target format for a file that arrives either from the share sheet or
 * through a "filePath" extra, then starts ConversionActivity with the source and target paths.
 * onCreate resolves the path, marks it remote when FileUtils.isLocal says so, fills the labels and
 * the format spinner, and opens the purchase screen when fewer than one credit is left.
 * Non-premium users also get a bottom banner ad. The Go button runs tapGo, which checks size and
 * credits, and then go. go may show a Wi-Fi warning, whose Convert button re-enters go with the
 * check turned off. proceedToConversion builds the target path by swapping the source extension
 * for the chosen one.
 */
package com.syronia.thefileconverterfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syronia.thefileconverterfree.iap.IAPActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class OptionsActivity extends Activity {

	TextView lblToFile;
	boolean local = true;		// Indicates if the file selected was from this device or from a URL.
	/**
	 * Holds the original path string when it is not local; proceedToConversion sends it in place
	 * of the File's path.
	 */
	String urlPath = null;

	File fromFile;
	String downloadPath; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		Log.v("intent data string", "" + intent.toString());
		dumpIntent(intent);
		String filePath;
		Uri intentPath;
		// Any exception here, such as an intent with no extras bundle or an EXTRA_STREAM that is
		// not a Uri, closes the activity before any layout is set.
		try {
		intentPath = (Uri) getIntent().getExtras().get(Intent.EXTRA_STREAM);
		} catch (Exception e)
		{
			finish();
			return;
		}
		
		if (intentPath == null) {
			log("not form share dialog");
			filePath = intent.getStringExtra("filePath");
		} else {
			filePath = FileUtils.getPath(this, intentPath);
			log("got file from SHARE dialog!");
		}

		
		
		// A path that is not local is treated as a URL: the source label shows its domain, and the
		// raw string is what gets passed on.
		if (!FileUtils.isLocal(filePath)) {
			local = false;
			urlPath = filePath;
		}

		// With no path the activity finishes, and the else branch skips all view setup.
		if (filePath == null) {
			finish();
		} else {
			fromFile = new File(filePath);
			// The output folder shown to the user is the external storage root followed by the
			// DIR_NAME string resource.
			downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.DIR_NAME)
					+ "/";
			log("Path for OptionsActivity: " + filePath);

			setContentView(R.layout.activity_options);

			TextView lblFromFile = (TextView) findViewById(R.id.lblFromFile); // File from: before convert
			TextView lblFromVia = (TextView) findViewById(R.id.lblFromVia);
			TextView lblToVia = (TextView) findViewById(R.id.lblToVia);
			lblToFile = (TextView) findViewById(R.id.lblToFile); // File to: after conversion

			if (local) {
				lblToFile.setText(fromFile.getName());
			} else {
				lblToFile.setText(fromFile.getName());
			}

			lblToVia.setText(downloadPath);
			lblFromFile.setText(fromFile.getName());
			if (local) {
				lblFromVia.setText(FileUtils.getPathWithoutFilename(fromFile).getAbsolutePath());
			} else {
				lblFromVia.setText("via " + FileUtils.getUrlDomainName(urlPath));
			}
			setUpSpinner();
			// When getNumCredits reports fewer than one credit, the purchase screen opens straight
			// away, on top of this screen.
			if (MainActivity.cm.getNumCredits() < 1) {
				showIAPs();
			}
			if (!MainActivity.cm.premium) {
				showAdmobAdOnBottom("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			}
		}
	}

	public void showAdmobAdOnBottom(String unitId)
	{
		Log.v("ADMOB", "ad view new");
		
		RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
		        AdView adView = new AdView(this);
		        adView.setAdSize(AdSize.SMART_BANNER);
		        adView.setAdUnitId(unitId);
		        AdRequest adRequest = new AdRequest.Builder().build();
		
		        LinearLayout rLayout = (LinearLayout) findViewById(R.id.bottomLayout);
		        
		        // The banner is appended to bottomLayout before the request loads; the listener
		        // below only logs ad events.
		        rLayout.addView(adView, rLParams);
		        adView.loadAd(adRequest);
		        
		        adView.setAdListener(new AdListener() {
		            @Override
		            public void onAdOpened() {
		            	Log.v("ADMOB","ad opened");
		            	
		            }
		
		            @Override
		            public void onAdFailedToLoad(int errorCode)
		            {
		            	Log.v("ADMOB","ad failed to load" + errorCode);
		            }
		            @Override
		            public void onAdLeftApplication(){
		            	Log.v("ADMOB","ad left");
		            }
		            @Override
		            public void onAdClosed() {
		            	Log.v("ADMOB","ad closed");
		            }
		            @Override
		            public void onAdLoaded() {
		            	Log.v("ADMOB","ad loaded");
		            }
		        });
	}
	
	/**
	 * The dialog cannot be cancelled by tapping outside; OK only dismisses it.
	 */
	private void fileError(String title, String contents) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(contents).setCancelable(false)
				.setPositiveButton("OK", null).create().show();
	}

	public void showIAPs() {
		Intent IAPIntent = new Intent(this, IAPActivity.class);
		startActivity(IAPIntent);
	}

	/** This prints out the Intent extras for debugging */
	public static void dumpIntent(Intent i) {

		// Logs every extra key and value under tag "w"; an intent with no extras logs nothing.
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			Set<String> keys = bundle.keySet();
			Iterator<String> it = keys.iterator();
			Log.e("w", "Dumping Intent start");
			while (it.hasNext()) {
				String key = it.next();
				Log.e("w", "[" + key + "=" + bundle.get(key) + "]");
			}
			Log.e("w", "Dumping Intent end");
		}
	}

	public void tapGo(View v) 
	{
		// Only local files are size-checked; remote paths go straight to the credit check.
		if (FileUtils.isLocal(fromFile.getAbsolutePath()))
		{
			int fileSizeLimit = MainActivity.cm.fileSizeLimit();
			
			// Check if file is too large.
			if (fromFile.length() > fileSizeLimit && fileSizeLimit == 100000000)
			{
				fileError(getString(R.string.file_too_large), getString(R.string.must_be_smaller_100mb));
				return;
			} else if (fromFile.length() > fileSizeLimit && fileSizeLimit == 1000000000)
			{
				fileError(getString(R.string.file_too_large), getString(R.string.limit1gb));
				return;

			}
		}
		
		// A user with at least one credit proceeds with the Wi-Fi check enabled.
		if (MainActivity.cm.getNumCredits() < 1) {
			showIAPs();
		} else {
			go(true);
		}
	}
	
	public void go(Boolean checkWiFi) {
		
		// checkAndWarnWiFi returns true when it showed the warning, and go then stops; the
		// dialog's Convert button calls go(false) to continue past this check.
		if (!checkWiFi || !checkAndWarnWiFi())
		{
			// As written, verifyFileCombo always returns true, so conversion starts whenever the
			// Wi-Fi gate passes.
			if (verifyFileCombo()) {
				proceedToConversion();
			}
		}
	}
	
	public void proceedToConversion() {
		Intent conversionIntent = new Intent(this, ConversionActivity.class);



		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		// String.replace swaps every occurrence of the source extension in the name, not only the
		// trailing one.
		lblToFile.setText(fromFile.getName().replace(FileUtils.getExtension(fromFile.getAbsolutePath()),
				"." + extFromSpinner(spinner.getSelectedItem().toString())));

		String fromFilePath = fromFile.getAbsolutePath();
		if (urlPath != null)
			fromFilePath = urlPath;
		// Reads the extension back from the label set just above, so that step must come first.
		// For a URL source, the swap is applied to the URL string.
		String toFilePath = fromFilePath.replace(FileUtils.getExtension(fromFile.getAbsolutePath()), 
				FileUtils.getExtension(lblToFile.getText().toString()));
		
		
		log(fromFilePath + " to " + toFilePath);
		conversionIntent.putExtra("fromFilePath", fromFilePath);
		conversionIntent.putExtra("toFilePath", toFilePath);
		startActivity(conversionIntent);
	}

	public Boolean verifyFileCombo() {
		return true;
	}

	public Boolean checkAndWarnWiFi() {

		Boolean wiFiWarningAlreadyShown = false;

		// Check if the phone is connected to Wi-Fi right now and show a warning popup if not

		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Without a Wi-Fi connection, the warning dialog is shown and true is returned, so go
		// stops.
		if (!mWifi.isConnected()) {

			wiFiWarning(getString(R.string.may_use_data), getString(R.string.not_wifi));
			wiFiWarningAlreadyShown = true;
		}

		return wiFiWarningAlreadyShown;
	}

	public void setUpSpinner() {
		
		
		Spinner spinner = (Spinner) findViewById(R.id.spinner);
		List<String> list = new ArrayList<String>();

		// Video
		list.add("3GP");
		list.add("3G2");
		list.add("FLV");
		list.add("MKV");
		list.add("MP4");
		list.add("MPEG");
		list.add("OGV");
		list.add("WEBM");
		list.add("WMV");

		// Audio
		list.add("MP3");
		list.add("AAC");
		list.add("OGG");
		list.add("WAV");
		list.add("WMA");
		list.add("FLAC");
		list.add("M4A");
		list.add("MMF");

		// Video 2
		list.add("AVI");
		list.add("MPEG");

		// Graphics
		list.add("JPG");
		list.add("PNG");
		list.add("BMP");
		list.add("EPS");
		list.add("GIF");
		list.add("SVG");
		list.add("TGA");
		list.add("TIFF");
		list.add("WBMP");
		list.add("WEBP");

		// Documents
		list.add("PDF");
		list.add("DOC");
		list.add("DOCX");
		list.add("TXT");
		list.add("ODT");
		list.add("PAGES");
		list.add("FLASH");
		list.add("HTML");
		list.add("WPS");
		list.add("WPD");
		
		// ebooks
		list.add("EPUB");
		list.add("MOBI");
		list.add("LRF");
		list.add("FB2");
		list.add("LIT");
		list.add("PDB");
		list.add("TCR");
		list.add("AZW");
		list.add("AZW3");
		list.add("WPD");
		list.add("OEB");
		
		//archive
		list.add("ZIP");
		list.add("BZ2");
		list.add("7Z");
		list.add("GZ");

		// Natural string order merges all categories into one list, with digits before letters:
		// "3G2", "3GP", "7Z", then "AAC" and onward.
		Collections.sort(list);

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(dataAdapter);

		// Each selection rewrites the target-name preview, so the label always reflects the
		// current spinner choice.
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item != null) {
					lblToFile.setText(fromFile.getName().replace(FileUtils.getExtension(fromFile.getAbsolutePath()),
							"." + extFromSpinner(item)));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Lower-cases the item text and keeps only what comes before the first space. For example,
	 * "AZW3" becomes "azw3".
	 */
	public String extFromSpinner(Object item) {
		String text = item.toString();
		if (text.contains(" "))
			return text.substring(0, text.indexOf(" ")).toLowerCase(); // For "PNG files", returns "png"
		else
			return text.toLowerCase();
	}

	/**
	 * Cancel only dismisses the dialog. Convert calls go(false), which skips the Wi-Fi check but
	 * still runs verifyFileCombo.
	 */
	private void wiFiWarning(String title, String contents) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(contents).setCancelable(false)
				.setNegativeButton(getString(R.string.cancel), null)
				.setPositiveButton(getString(R.string.convert), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						OptionsActivity.this.go(false);
					}
				}).create().show();
	}

	
	//  Menu stuff
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.options, menu);

		MainActivity.cm.updateActionBar(menu);
		// The credits action view's number, word and surrounding layout all get the same listener,
		// so tapping any of them opens the purchase screen.
		View v = menu.findItem(R.id.credits).getActionView();
		Button numCredits = (Button) v.findViewById(R.id.numCredits);
		Button wordCredits = (Button) v.findViewById(R.id.wordCredits);
		LinearLayout creditsLayout = (LinearLayout) v.findViewById(R.id.creditsLayout);
		
		View.OnClickListener ocl = new View.OnClickListener() {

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
		// No menu item is handled here; every selection goes to the default handling.
		return super.onOptionsItemSelected(item);
	}
	
	public void log(String logText) {
		Log.v("The Image Converter",logText);
	}

}
