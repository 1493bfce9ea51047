/*
 * Runs one file conversion on screen by chaining background tasks: upload, insert, repeated status
 * checks, download, then deletion of the remote copy, each task starting the next from its
 * onPostExecute. A Timer redraws three progress bars and the notification from the converter's
 * percentages, while ads fill the wait for non-premium users. The flags completed, cancelled and
 * adPlaying are shared between the task chain and the ad callbacks. The success screen opens only
 * once the download has finished and no native ad is playing. Any stage that reports an error goes
 * through error(), which opens the error screen.
 */
package com.syronia.thefileconverterfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ralrolor.mobihelp.Mobihelp;
import com.syronia.thefileconverterfree.converter.Converter;
import com.syronia.thefileconverterfree.converter.OCConverter;
import com.syronia.thefileconverterfree.converter.SmoothConverter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyNativeAdListener;
import com.jirbo.adcolony.AdColonyNativeAdMutedListener;
import com.jirbo.adcolony.AdColonyNativeAdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConversionActivity extends Activity implements AdColonyAdAvailabilityListener, AdColonyNativeAdListener, AdColonyNativeAdMutedListener {
    /**
     * Set by cancel(); each task checks it before starting the next stage, so a task still running
     * after the screen closes starts no further network work.
     */
    boolean cancelled = false;
    Converter converter;
    Timer timer;
    ProgressBar progressBarUploading;
    ProgressBar progressBarConverting;
    ProgressBar progressBarDownloading;
    TextView conversionDesc;
    TextView progressText;
    TextView sponsoredText;
    TextView messageSuggestions;
    LinearLayout offerPreview;
    /**
     * Source handed to every converter built here: the remote URL when one was given, otherwise
     * the local absolute path. Insert retries with a new converter reuse it.
     */
    String switchFilePath;
    File fromFile;
    File toFile;
    String fromExt;
    String toExt;
    String successStr;
    /**
     * Non-null only when the input path is not local by FileUtils.isLocal.
     */
    String urlPath;
    /**
     * Address returned by the upload, kept so an insert retried on a new converter can skip
     * uploading again.
     */
    String urlForInsert;
    Notifier notifier;
    /**
     * Every native ad attached to adContainer, so killAds and playNewAd can destroy them before
     * they are removed.
     */
    ArrayList<AdColonyNativeAdView> native_ad_list = new ArrayList<AdColonyNativeAdView>();
    InterstitialAd mInterstitialAd;
    Context context;
    /**
     * Set only when a download succeeds. pushMaybe opens the success screen only when this is
     * true.
     */
    boolean completed = false;
    Analytics analytics;
    float density;
    int width;
    RelativeLayout adContainer;
    /**
     * True between a native ad's start and finish callbacks; while it is set, a finished
     * conversion waits.
     */
    boolean adPlaying = false;
    /**
     * Last availability reported for the native ad zone, read by playNewAd.
     */
    boolean adAvailable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analytics = new Analytics();
        context = this;
        width = getWidth();
        setContentView(R.layout.activity_conversion);

        Bundle extras = getIntent().getExtras();
        if (extras !=null) {
            // Extras with no "fromFilePath" are not guarded here; only a missing extras bundle is
            // handled below.
            fromFile = new File(extras.getString("fromFilePath"));
            if(!FileUtils.isLocal(extras.getString("fromFilePath"))){
                // Get 'URL' from intent and save it here
                // to be used by asynctask
                urlPath = extras.getString("fromFilePath");
            }
            toFile = new File(extras.getString("toFilePath"));
            fromExt = FileUtils.getExt(fromFile.getAbsolutePath()).toLowerCase();
            toExt = FileUtils.getExt(toFile.getAbsolutePath()).toLowerCase();
        } else {
            analytics.event("Extras are null in Progress 2");
            // finish() does not stop onCreate; fromFile stays null, so the check below returns
            // before any view is looked up.
            finish();
        }
        // A target path without an extension leaves toExt empty. Converting is refused here,
        // because the converter is chosen from that extension.
        if (fromFile == null || fromExt == null || toExt == null || toExt.equals("")) {
            analytics.event("Null fromFile");
            fromFile = null;
            Toast.makeText(this, "Something wrong with input file", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        conversionDesc = (TextView) findViewById(R.id.conversionDesc);
        progressText = (TextView) findViewById(R.id.progressText);
        sponsoredText = (TextView) findViewById(R.id.sponsoredText);
        messageSuggestions = (TextView) findViewById(R.id.messageSuggestions);
        progressBarUploading = (ProgressBar) findViewById(R.id.progressBarUploading);
        progressBarConverting = (ProgressBar) findViewById(R.id.progressBarConverting);
        progressBarDownloading = (ProgressBar) findViewById(R.id.progressBarDownloading);
        offerPreview = (LinearLayout) findViewById(R.id.offerPreview);
        adContainer = (RelativeLayout) findViewById(R.id.adContainer);


        // Heading built from the upper-cased extensions, e.g. "mp4" to "mp3" shows "MP4 TO MP3".
        conversionDesc.setText(fromExt.toUpperCase() + " TO " + toExt.toUpperCase());
        progressText.setText("UPLOADING 0%");
        progressBarUploading.setProgress(0);
        progressBarConverting.setProgress(0);
        progressBarDownloading.setProgress(0);

        // Default switchFilePath is the file on user's device
        // If there is a URL path passed into the intent, switchFilePath is the url.
        String filePath = fromFile.getAbsolutePath();
        if(urlPath != null){
            analytics.leaveBreadcrumb("Converting from URL : " + urlPath);
            filePath = urlPath;
        } else {
            analytics.leaveBreadcrumb("Converting local file : " + fromFile.getAbsolutePath());
        }
        switchFilePath = filePath;

        /*
         * 1. Instantiate converter
         * 2. Upload
         * 3. Insert (wait for id), on some errors retry with another converter
         * 4. Check until the conversion is done (wait for url)
         * 5. Download (wait for file path)
         * 6. Go to the success screen with toFile (downloaded/converted file)
         * 7. Delete converted files from converter servers
         */

        converter = setConverter();

        analytics.leaveBreadcrumb(fromExt + " to " + toExt);
        analytics.leaveBreadcrumb("API: " + converter.api);

        // Only converters flagged local log the attempt at this point.
        if(converter.local){
            analytics.eventAttemptedConversion(converter);
        }

        // Upload starts before notifier exists. This works because updateUi posts its work to the
        // UI thread, which stays inside onCreate until notifier is assigned below.
        new UploadTask().execute(filePath);

        notifier = new Notifier((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), this, converter);

        density = getResources().getDisplayMetrics().density;

        offerPreview.setVisibility(View.GONE);

        if(MainActivity.cm.shouldShowAds()){
            messageSuggestions.setVisibility(View.GONE);
        } else {
            offerPreview.setVisibility(View.GONE);
        }



        // Logged for every conversion; the banner and interstitial are set up only for users who
        // are not premium.
        analytics.eventWithParam("User Conversion", "User Type", "Premium: " + MainActivity.cm.premium);
        if(!MainActivity.cm.premium) {
            showAdmobAdOnBottom("ca-app-pub-0000000000000000/1111111111");

            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/2222222222");

            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }
            });

            // Loaded once here; InsertTask and CheckTask show it after their results if loading
            // has finished by then.
            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Adds a smart banner to the bottom layout and loads it; the listener only logs lifecycle
     * events.
     */
    public void showAdmobAdOnBottom(String unitid){
        Log.v("ADMOB", "ad view new");

        RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,1);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId(unitid);

        AdRequest adRequest = new AdRequest.Builder().build();

        LinearLayout rLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        rLayout.addView(adView, rLParams);
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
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

    /**
     * Default converter for the first attempt and for the single retry after an "api limit
     * exceeded" insert error.
     */
    public Converter setConverter(){
        return new SmoothConverter(toExt, switchFilePath, FileUtils.getCategoryType(toExt), this);
    }

    @Override
    public void onStart() {
        analytics.onStart();
        super.onStart();
    }

    @Override
    public void onStop() {
        analytics.onStop();
        super.onStop();
    }

    /* -------------- AdColony Related stuff ------------- */

    @Override
    public void onPause() {
        super.onPause();
        // AdColony is paused and resumed with the activity's lifecycle.
        AdColony.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdColony.resume( this );
    }

    private void startAd(){
        Log.v("ADCOLONY", "initiating");
        final AdColonyNativeAdView native_ad = new AdColonyNativeAdView(this, "ADCOLONY_ZONE_ID", width);
        if(native_ad.isReady()){
            playAd(native_ad);
        }

        AdColony.addAdAvailabilityListener(this);
    }

    void addInstantFeedAd( AdColonyNativeAdView ad )
    {
        ad.withListener( this )
                .withMutedListener( this );
        adContainer.addView(ad, new LinearLayout.LayoutParams(ad.getNativeAdWidth(), ad.getNativeAdHeight()));
        adContainer.setVisibility(View.VISIBLE);
    }
    /**
     * Called by AdColony when ads in a zone become available or unavailable.
     */
    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id) {
        adAvailable = available;
        Log.v("AVAILABLILITY CHANGE", "Available:" + available + " zoneid:" + zone_id);
        // Prepares a Looper when the callback thread has none, before a native ad view is
        // constructed on that thread; playAd then moves attaching it onto the UI thread.
        if (Looper.myLooper() == null)
        {
            Looper.prepare();
        }
        if(available && zone_id.equals("ADCOLONY_ZONE_ID")) {
            final AdColonyNativeAdView native_ad = new AdColonyNativeAdView(this, zone_id, width);
            if(native_ad.isReady()){
                playAd(native_ad);
            }
        } else {
            // No ad in this zone is ready, so nothing holds the user back; pushMaybe(null) opens
            // the success screen if the download is already complete.
            adPlaying = false;
            // If there are no more ads available, just push to success/or hold on.
            pushMaybe(null);
        }
    }

    /**
     * Replaces the current native ad. Old views are destroyed and detached first, then a new one
     * is made only if the last availability report was positive and it is ready.
     */
    public void playNewAd(){
        adContainer.removeAllViews();
        for (AdColonyNativeAdView aNative_ad_list : native_ad_list) {
            aNative_ad_list.destroy();
        }
        native_ad_list.clear();
        if(adAvailable){
            final AdColonyNativeAdView native_ad = new AdColonyNativeAdView(this, "ADCOLONY_ZONE_ID", width);
            if(native_ad.isReady()){
                playAd(native_ad);
            }
        } else {
            Log.v("NOT available for new ads", "no new ads");

        }
    }

    /**
     * Nothing is shown for always-premium users. Otherwise attaching runs on the UI thread,
     * because this can be reached from the AdColony callback thread.
     */
    public void playAd(final AdColonyNativeAdView native_ad){
        if(!MainActivity.cm.alwaysPremium) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    messageSuggestions.setVisibility(View.VISIBLE);
                    Log.v("ADCOLONY", "AD AVAILABLE< SHOWING NOW");
                    addInstantFeedAd(native_ad);
                    // Tracked so killAds and playNewAd can destroy it later.
                    native_ad_list.add(native_ad);
                    sponsoredText.setText("Sponsored video by " + native_ad.getAdvertiserName());
                }
            });
        }
    }

    /**
     * Screen width in pixels, used as the width of native ad views.
     */
    public int getWidth(){
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    @Override
    public void onAdColonyNativeAdFinished(boolean replay, AdColonyNativeAdView ad) {
        adPlaying = false;
        sponsoredText.setText("");
        pushMaybe(null);
        if(!completed){
            playNewAd();
        }

    }

    @Override
    public void onAdColonyNativeAdStarted(boolean replay, AdColonyNativeAdView ad) {
        Log.v("ADCOLONY", "AD STARTED");
        adPlaying = true;
    }

    @Override
    public void onAdColonyNativeAdMuted( AdColonyNativeAdView ad, boolean is_muted ) {
        Log.v("ADCOLONY", "AD MUTED");
    }

    /**
     * Detaches and destroys all native ads; called on success, on error and on cancel.
     */
    private void killAds(){
        // stops ads
        Log.v("ADCOLONY", "KILLING ADS");
        adContainer.removeAllViews();
        for (AdColonyNativeAdView aNative_ad_list : native_ad_list) {
            aNative_ad_list.destroy();
        }
        native_ad_list.clear();
    }



    /**
     * Runs on the Timer thread and only delegates; all view changes happen in the runnable posted
     * by updateUi.
     */
    class UpdateUI extends TimerTask {
        public void run() {
            updateUi();
        }
    }

    /**
     * Runs every 20 ms and picks one of three phases from the converter's numbers. With upload
     * below 100, e.g. 45, it shows "UPLOADING 45%". With upload done and download below 1, it
     * shows the converting phase. With download above 1 it shows downloading. A download value of
     * exactly 1 after upload matches no branch, so that tick changes nothing.
     */
    public void updateUi(){
        // Activity - to run things on the UI thread
        runOnUiThread(new Runnable() {
            public void run() {
                int up = converter.getUploadPercentage();
                if(up < 100){
                    progressText.setText(getString(R.string.UPLOADING) + " " + up + "% " );
                    progressBarUploading.setProgress(up);
                    notifier.uploading(up);
                } else if ( up > 99 && converter.getDownloadPercentage() < 1){
                    progressText.setText(getString(R.string.converting));
                    progressBarUploading.setProgress(100);
                    // Server conversion reports no percentage, so the bar creeps one point per
                    // tick and stops at 20: about 0.4 s at 20 ms per tick.
                    if(progressBarConverting.getProgress() < 20){
                        progressBarConverting.setProgress(progressBarConverting.getProgress()+1);
                    }
                    // Turns the bar one degree per tick, wrapping at 360, as a busy indicator.
                    progressBarConverting.setRotation((progressBarConverting.getRotation()+1)%360);
                    notifier.converting();
                } else if (converter.getDownloadPercentage() > 1){
                    if(progressBarConverting.getProgress() < 100){
                        // Fills the rest of the converting bar in steps of 5 once downloading has
                        // begun; from 20 it reaches 100 in 16 ticks.
                        progressBarConverting.setProgress(progressBarConverting.getProgress()+5);
                    }
                    progressBarDownloading.setProgress(converter.getDownloadPercentage());
                    if(!completed){
                        progressText.setText(getString(R.string.DOWNLOADING) + " " + converter.getDownloadPercentage() + "%");

                        notifier.downloading(converter.getDownloadProgress());
                    } else {
                        notifier.downloading("Done! Just a moment...");
                    }
                }
            }
        });
    }
    /**
     * Single gate to the success screen, and it does nothing until completed is set. A null result
     * comes from ad callbacks and goes straight to success with the stored successStr. A real
     * result from DownloadTask goes to success only when no ad is playing; otherwise the screen
     * says to wait, and the ad's finish callback calls again with null.
     */
    private void pushMaybe(String result){
        if(result == null && completed){
            pushSuccess(successStr);
        } else if(!adPlaying && completed) {
            pushSuccess(result);
        }else if(completed) {
            Log.v("WAIT A MOMENT", "WAIT");
            progressText.setText("DONE! JUST A MOMENT...");
        }
    }

    private void pushSuccess(String result){
        // timer was created in UploadTask.onPreExecute, which always runs before a download can
        // succeed.
        timer.cancel();
        notifier.success();
        analytics.eventSuccessfulConversion(converter);
        // Records this conversion in the saved history before the success screen opens.
        addToFileList(converter);
        analytics.leaveBreadcrumb("success");
        killAds();
        Intent intent = new Intent(this, SuccessActivity.class);
        intent.putExtra("toFilePath", result );
        intent.putExtra("fromFilePath", fromFile.getAbsolutePath());
        intent.putExtra("multizip", converter.multizip);
        intent.putExtra("oldExt", converter.oldExt);
        startActivity(intent);
    }
    /**
     * Appends {toFilePath, fromFilePath, timestamp} to the "files" array of the JSON history kept
     * in shared preferences. The timestamp is in whole seconds, e.g. 12,345 ms becomes 12. Stored
     * JSON that fails to parse is logged and the history is left as it was.
     */
    private void addToFileList(Converter converter){
        SharedPreferences settings = getSharedPreferences(getString(R.string.PREFS_FILE), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;
        JSONObject filesObj;
        JSONArray files;
        JSONObject fileObj;

        String jsonString = settings.getString(getString(R.string.FILE_LIST),"");

        try {
            if (!jsonString.equals("")) {
                filesObj  = new JSONObject(jsonString);
                // The array read here is the one inside filesObj, so appending to it below also
                // changes filesObj.
                if(filesObj.has("files")){
                    files = filesObj.getJSONArray("files");
                } else {
                    files = new JSONArray();
                    filesObj.put("files", files);
                }
            } else {
                // No history yet: the new array is attached only after the entry is added, in the
                // check below.
                filesObj = new JSONObject();
                files = new JSONArray();
            }

            fileObj = new JSONObject();
            fileObj.put("toFilePath",converter.toFile.getAbsolutePath());
            fileObj.put("fromFilePath",converter.fromFile.getAbsolutePath());
            fileObj.put("timestamp",System.currentTimeMillis()/1000);
            files.put(fileObj);
            if (jsonString.equals("")) {
                filesObj.put("files", files);
            }

            String newJsonString = filesObj.toString();
            editor = settings.edit();
            editor.putString(getString(R.string.FILE_LIST), newJsonString);
            editor.apply();
        } catch (Exception e) {
            Log.e("IAC JSON ERROR", e.getMessage());
        }
    }
    /**
     * Opens the error screen with the user text, the technical text and the source path; always
     * returns true.
     */
    private boolean pushError(String message, String techError){
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("techError", techError);
        intent.putExtra("fromFilePath", fromFile.getAbsolutePath());
        startActivity(intent);
        return true;
    }
    // Called when the cancel action is pressed
    public void cancel(View v){
        if (timer != null) {
            timer.cancel();
        }
        new CancelTask().execute("Cancel");
        finish();
        cancelled = true;
    }

    /**
     * Central failure path for every stage. It stops ads, the timer and the notification, logs the
     * failure, then opens the error screen.
     */
    private void error(String message) {
        // shortend version of error, check stuff before dying
        killAds();
        Crashlytics.log("Error: " + message);
        String techError = message;

        // Errors may hold "user text----technical text", e.g. "Conversion failed----HTTP 500"
        // gives message "Conversion failed" and techError "HTTP 500".
        if(message.contains("----")){
            techError = message.substring(message.indexOf("----") + 4);
            message = message.substring(0, message.indexOf("----"));
        }

        if (timer != null) {
            timer.cancel();
        }
        if(notifier != null) {
            // Notifier reads these static fields when building the error notification, so they are
            // set before error() is called.
            Notifier.techError = techError;
            Notifier.message = message;
            notifier.error();
        } else {
            Log.v("AIC","notifier is null cant do error");
        }
        // fromFile is null only when onCreate rejected the input.
        if (fromFile != null) {
            analytics.eventFailedConversion(converter, false, message, techError);
        }

        Log.v("ERROR", "" + message);

        // pushError starts the error screen and returns true, so the method returns here.
        if(pushError(message, techError)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setCancelable(false);

        if(message.contains(getString(R.string.you_are_using_an_outdated_version_of_this_app_you_must_upgrade_to_the_latest_version_to_convert_files_))){
            builder.setNeutralButton(R.string.upgrade, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (getResources().getInteger(R.integer.store) == 2) {
                        intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + getString(R.string.package_str)));
                    }else {
                        intent.setData(Uri.parse("market://details?id=com.syronia.mediaconverter" + getString(R.string.package_str)));
                    }
                    startActivity(intent);
                    dialog.cancel();
                    finish();
                }
            });
        }

        if(message.contains("Error")){
            // if message says 'error' then user can seek help
            builder.setNeutralButton("Help", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Mobihelp.showSupport(context);
                }
            });
        }

        if(message.contains(getString(R.string.file_not_found_please_make_sure_filename_contains_no_special_characters_and_has_a_file_extension_try_using_oi_file_manager_to_pick_the_file_))){
            builder.setNeutralButton("Get OI File Manager", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    if (getResources().getInteger(R.integer.store) == 2) {
                        intent.setData(Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=org.openintents.filemanager"));
                    }else {
                        intent.setData(Uri.parse("http://play.google.com/store/apps/details?id=org.openintents.filemanager"));
                    }
                    startActivity(intent);
                    dialog.cancel();
                    finish();
                }
            });
        }
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (fromFile != null) {
                    new CancelTask().execute("Cancel");
                }
                dialog.cancel();
                finish();
            }
        });
        Crashlytics.log("About to show alert");
        AlertDialog alert = builder.create();
        if(!isFinishing()){
            alert.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.conversion, menu);

        // The shared state object adjusts the action bar items after inflation.
        MainActivity.cm.updateActionBar(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean toRet;
        int id = item.getItemId();

        if (id == R.id.action_cancel) {
            cancel(null);
            toRet = true;
        } else {
            toRet = super.onOptionsItemSelected(item);
        }

        return toRet;
    }


    /**
     * First stage. onPreExecute runs on the UI thread and starts the progress timer: first tick
     * after 500 ms, then every 20 ms. The upload itself runs in the background.
     */
    private class UploadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            timer = new Timer();
            timer.schedule(new UpdateUI(), 500, 20);

        }
        @Override
        protected String doInBackground(String... s) {

            return converter.upload();
        }
        @Override
        protected void onPostExecute(String result) {
            Log.v("Upload task result", ""+result);
            // An upload result containing "http" is the uploaded file's address; anything else is
            // treated as an error text.
            if (result.contains("http")) {
                if(!cancelled){
                    urlForInsert = result;
                    new InsertTask().execute(result);
                }
            } else {
                analytics.leaveBreadcrumb("upload error: " + result);
                error(result);
            }

        }
    }
    private class InsertTask extends AsyncTask<String, Void, String>  {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... s) {
            // Sends the conversion request for the uploaded address; the result is a job id or
            // text containing "Error".
            return converter.insert(s[0]);
        }
        @Override
        protected void onPostExecute(String result) {

            if (mInterstitialAd != null) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            Log.v("Insert task result", ""+result);
            // A null result becomes an error in the "text----detail" form, so error() can split
            // the user text from the technical reason.
            if (result == null) result = "Error: "+getString(R.string.conversion_error_make_sure_input_file_is_an_audio_video_file_and_is_not_drm_protected_)+"----Insert returned no result";
            if (result.contains("Error")){
                // Unsupported type: switches to OCConverter for the same address. Upload is marked
                // 100 so updateUi shows converting instead of uploading 0%.
                if(result.contains("conversiontype is not supported")){
                    // fall back to the OC converter, the upload is already done
                    converter = new OCConverter(toExt, switchFilePath, FileUtils.getCategoryType(toExt), context);
                    converter.uploadPercentage = 100;
                    new InsertTask().execute(urlForInsert);
                } else {
                    // Only the first attempt is retried on a limit error. The new converter
                    // carries attempt 2, so a second limit error goes to error().
                    if(converter.attempt == 1 && result.contains("api limit exceeded")){
                        converter = setConverter();
                        converter.attempt = 2;
                        new InsertTask().execute(urlForInsert);
                    } else {
                        analytics.leaveBreadcrumb("insert error: " + result);
                        error(result);
                    }


                }
            } else {
                if(!cancelled){
                    new CheckTask().execute(result);
                }
            }
        }
    }
    private class CheckTask extends AsyncTask<String, Void, String>  {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... s) {
            // Asks the converter for the job's state: "In Progress: " plus the id to poll again, a
            // download URL, or an error text.
            return converter.check(s[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            if (mInterstitialAd != null) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
            Log.v("Check task result", "" + result);
            // Polling loop: the prefix is stripped and a new CheckTask starts as soon as this one
            // returns, until a URL or an error comes back.
            if (result.contains("In Progress: ")) {
                Log.v("Still converting!", "" + result);
                if(!cancelled){
                    new CheckTask().execute(result.replace("In Progress: ", ""));
                }
            } else if (result.contains("http")) {
                Log.v("Complete! ", "Download URL: " + result);
                if(!cancelled){
                    new DownloadTask().execute(result);
                }
            } else {
                Log.v("Error!", "" + result);
                analytics.leaveBreadcrumb("check error: " + result);
                error(result);
            }
        }
    }
    private class DownloadTask extends AsyncTask<String, Void, String>  {
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... s) {
            // Downloads the converted file; success comes back as "Success: " followed by the
            // local path.
            return converter.download(s[0]);
        }
        @Override
        protected void onPostExecute(String result) {
            Log.v("Download result", "" + result);
            if (result.contains("Success: ")) {
                Log.v("Complete!", "" + result);
                if(!cancelled){
                    // completed must be set before pushMaybe, which does nothing until it is true.
                    completed = true;
                    // Kept for a later pushMaybe(null) from an ad callback when an ad delays
                    // success.
                    successStr = result.replace("Success: ","");
                    pushMaybe(successStr);
                }
            } else {
                Log.v("Error!", "" + result);
                error(result);
            }
            // Runs after success and after failure alike; delete() takes no argument and works
            // from the converter's own state.
            new DeleteTask().execute(result);
        }
    }
    private class DeleteTask extends AsyncTask<String, Void, String>  {
        @Override
        protected void onPreExecute() {
            Log.v("deleting", "from s3");
        }
        @Override
        protected String doInBackground(String... s) {
            return converter.delete();
        }
        @Override
        protected void onPostExecute(String result) {
            Log.v("Done deleting", "" + result);
        }
    }
    /**
     * onPreExecute runs on the UI thread, clearing the notification and ads at once; the server
     * cancel runs in the background and is logged afterwards as a user-cancelled failure.
     */
    private class CancelTask extends AsyncTask<String, Void, String>  {
        @Override
        protected void onPreExecute() {
            Log.v("cancelling", "cancelling");
            notifier.cancel();
            killAds();
        }
        @Override
        protected String doInBackground(String... s) {
            return converter.cancel();
        }
        @Override
        protected void onPostExecute(String result) {
            analytics.eventFailedConversion(converter, true, "User cancelled.", "");
            Log.v("Done cancelling", "" + result);
            if (result == null || result.contains("Cancelled")) {
                Log.v("Cancel Complete!", "" + result);
            }
            // Cleared again after the server call.
            notifier.cancel();

        }
    }
}
