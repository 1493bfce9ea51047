/*
 * Tracks the user's conversion credits and premium status, backed by a ledger of "amount
 * timestamp" lines kept in the conversions list. The constructor loads that ledger by merging two
 * files in public storage directories with a SharedPreferences string, then totals it. Every
 * credit change appends a line, recomputes the total from the whole list and writes the same text
 * back to all three stores. Billing callbacks and the rewarded-video listener feed creditAdded,
 * while loadPremium reconciles the premium flag against the owned products reported by the billing
 * library. The menu captured by updateActionBar and the constructor's context are reused for later
 * badge refreshes and toasts.
 */
package com.syronia.thefileconverterfree.iap;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.widget.Button;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.syronia.thefileconverterfree.Analytics;
import com.syronia.thefileconverterfree.R;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class CreditManager implements BillingProcessor.IBillingHandler{
    Context context;
    Analytics analytics;
    public boolean helpshiftStarted=false;
    public Application application = null;

    public boolean premium;

    /**
     * Cached total from creditsFromArray; it is reassigned after each ledger change rather than
     * adjusted in place.
     */
    public double credits = 0;

    /**
     * Starting balance added before any ledger entry, so an empty ledger totals 2.
     */
    int defaultCredits = 2;
    /**
     * Overrides premium in shouldShowAds, getNumCredits and updateActionBar, and is reapplied at
     * the end of loadPremium.
     */
    public boolean alwaysPremium = false;

    /**
     * The same name is used in both storage directories, so the two files hold identical text
     * after saveChanges.
     */
    String filename="cmo2.txt";
    File primaryFile;
    File secondaryFile;

    public BillingProcessor bp;

    public static final String PREFS_NAME = "MyPrefsFile2";
    boolean initiallyChecked =false;

    /**
     * Ledger lines of the form "<amount> <millis>"; an entry whose integer part is 999 or 899
     * marks premium instead of adding credits.
     */
    public ArrayList<String> conversions = new ArrayList<String>();

    /**
     * Order matters: initialize must fill conversions before remove899 scans it, and latestContext
     * is set before the listener is built so its toasts have a context.
     */
    public CreditManager(Context gContext){
        context = gContext;
        analytics = new Analytics();
        latestContext = context;
        v4vcListener = new AdColonyV4VCListener() {
            @Override
            public void onAdColonyV4VCReward(AdColonyV4VCReward adColonyV4VCReward) {
                // Only a successful reward grants credit, a quarter at a time, so four completed
                // videos add 1.0 to the balance.
                if (adColonyV4VCReward.success()) {
                    Log.v("Video success", "reward user");
                    creditAdded(.25);
                    Toast.makeText(latestContext, context.getString(R.string.youve_earned), Toast.LENGTH_SHORT).show();
                    updateActionBar(latestMenu);
                    analytics.event("Watched V4VC");
                }
            }
        };
        initialize();
        remove899();
    }

    /**
     * Grants one full credit and refreshes the badge on the last menu passed to updateActionBar.
     */
    public void surveyReward(){
        Log.v("POLLFISH success", "reward user");
        creditAdded(1);
        Toast.makeText(latestContext, context.getString(R.string.youearned1), Toast.LENGTH_SHORT).show();
        updateActionBar(latestMenu);
        analytics.event("Took Survey");
    }

    /**
     * Checks managed products first, then subscriptions, against the billing library's owned
     * lists; returns false without checking while billing is not initialized.
     */
    public boolean ownsSku(String checkSku){
        if(bp.isInitialized()) {
            for (String sku : bp.listOwnedProducts()) {
                Log.d("bp", "Owned Managed Product: " + sku);
                if(sku.equals(checkSku)){
                    return true;
                }
            }
            for (String sku : bp.listOwnedSubscriptions()) {
                Log.d("bp", "Owned Managed Product: " + sku);
                if(sku.equals(checkSku)){
                    return true;
                }
            }
            return false;
        }else{
            return false;
        }
    }

    /**
     * alwaysPremium wins over premium; otherwise ads show exactly when premium is false.
     */
    public boolean shouldShowAds(){
        if(alwaysPremium){
            return false;
        }else {
            return (!premium);
        }
    }

    /**
     * Premium raises the limit tenfold, from 100,000,000 to 1,000,000,000, in whatever units
     * callers compare against.
     */
    public int fileSizeLimit(){
        if(premium){
            return 1000000000;
        }else {
            return 100000000;
        }
    }

    @Override
    public void onBillingInitialized() {
        // Refreshes the owned-purchase lists before loadPremium reads them; loadPremium still runs
        // on the cached lists if the refresh reports failure.
        Log.v("bp","initialized");
        /*
        * Called when BillingProcessor was initialized and it's ready to purchase
        */
        if (bp.loadOwnedPurchasesFromGoogle())
        {
            Log.v("bp","loadowned");
        }else{
            Log.v("bp","somethign wrong with laodowned");
        }
        loadPremium();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        /*
        * Called when requested PRODUCT ID was successfully purchased
        */
        Answers.getInstance().logPurchase(new PurchaseEvent()
                .putItemId(productId)
                .putSuccess(true));

        // Credit packs are consumed right after crediting so they can be bought again; premium
        // products are not consumed and instead record a 999 marker for the managed product or 899
        // for each subscription product.
        if(productId.equals("com.syronia.atfcf2credits")){
            Log.v("bp", "ADDED 2 CREDITS");

            creditAdded(2);
            bp.consumePurchase(productId);
            showToast("2 Credits added! Thank You!");
        }else if(productId.equals("com.syronia.atfcf10credits")){
            Log.v("bp", "ADDED 10 CREDITS");
            creditAdded(10);
            bp.consumePurchase(productId);
            showToast("10 Credits added! Thank You!");
        }else if(productId.equals("com.syronia.atfcfpremiumforever")){
            Log.v("bp", "PREMIUM FOREVER");
            // premium is set directly because creditsFromArray skips markers when totalling; the
            // stored marker lets premium be restored from storage on the next start.
            premium = true;
            creditAdded(999);
            updateActionBar(latestMenu);
            showToast("Upgraded to Premium! Thank You!");
        }else if(productId.equals("com.syronia.atfcfpremiumsubscription")){
            Log.v("bp", "PREMIUM SUBSCRIPTION");
            premium = true;
            creditAdded(899);
            updateActionBar(latestMenu);
            showToast("Upgraded to Premium! Thank You!");
        }else if(productId.equals("com.syronia.thefileconverterfree.premiumsubscription2")){
            Log.v("bp", "PREMIUM SUBSCRIPTION");
            premium = true;
            creditAdded(899);
            updateActionBar(latestMenu);
            showToast("Upgraded to Premium! Thank You!");
        }else if(productId.equals("com.syronia.thefileconverterfree.premiumsubscription")){
            Log.v("bp", "PREMIUM SUBSCRIPTION");
            premium = true;
            creditAdded(899);
            updateActionBar(latestMenu);
            showToast("Upgraded to Premium! Thank You!");
        }
        // An unknown product id gets only the analytics purchase event and this log.
        Log.v("bp", "purchased " + productId);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        /*
        * Called when some error occurred
        */
        analytics.eventWithParam("Billing Error", "Code", "Error Num " + errorCode);
        // error may be null, so only the error code is always sent to analytics.
        if(error!=null) {
            Log.v("bp", "error:" + error.getMessage());
        }
    }

    /**
     * Returns fixed price strings without calling billing, so it works before listing details
     * load; an unknown SKU gets "BUY" and the subscription flag plays no part.
     */
    public String getPriceQuick(String sku, boolean subscription){
        if(sku.equals("com.syronia.atfcf2credits")){
            return "$1.49";
        }else if(sku.equals("com.syronia.atfcf10credits")){
            return "$2.49";
        }else if(sku.equals("com.syronia.atfcfpremiumforever")){
            return "$2.99";
        }else if(sku.equals("com.syronia.atfcfpremiumsubscription")){
            return "$0.99";
        }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription2")){
            return "$1.99";
        }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription")){
            return "$0.99";
        }else{
            return "BUY";
        }
    }

    /**
     * Same table as getPriceQuick but resolved through string resources on latestContext; every
     * premium SKU shares desc1.
     */
    public String getDescriptionQuick(String sku, boolean subscription){
        if(sku.equals("com.syronia.atfcf2credits")){
            return latestContext.getString(R.string.desc2);
        }else if(sku.equals("com.syronia.atfcf10credits")){
            return latestContext.getString(R.string.desc10);
        }else if(sku.equals("com.syronia.atfcfpremiumforever")){
            return latestContext.getString(R.string.desc1);
        }else if(sku.equals("com.syronia.atfcfpremiumsubscription")){
            return latestContext.getString(R.string.desc1);
        }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription2")){
            return latestContext.getString(R.string.desc1);
        }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription")){
            return latestContext.getString(R.string.desc1);
        }else{
            return "Upgrade Now";
        }
    }

    /**
     * Asks billing for listing details from the subscription or the purchase catalogue, chosen by
     * the flag; a null result falls back to the hardcoded table, and an unknown SKU stays "BUY".
     * Example: the 10-credit SKU with no cached details returns "$2.49".
     */
    public String getPrice(String sku, boolean subscription) {
        String price;
        if(subscription){
            SkuDetails skuDesc;
            skuDesc = bp.getSubscriptionListingDetails(sku);
            price = "BUY";
            if(skuDesc != null){
                price = skuDesc.priceText;
            }else if(sku.equals("com.syronia.atfcf2credits")){
                price = "$1.49";
            }else if(sku.equals("com.syronia.atfcf10credits")){
                price = "$2.49";
            }else if(sku.equals("com.syronia.atfcfpremiumforever")){
                price = "$2.99";
            }else if(sku.equals("com.syronia.atfcfpremiumsubscription")){
                price = "$0.99";
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription2")){
                price = "$1.99";
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription")){
                price = "$0.99";
            }

        }else {
            price = "BUY";
            SkuDetails skuDesc;
            skuDesc = bp.getPurchaseListingDetails(sku);
            if(skuDesc != null){
                price = skuDesc.priceText;
            }else if(sku.equals("com.syronia.atfcf2credits")){
                price = "$1.49";
            }else if(sku.equals("com.syronia.atfcf10credits")){
                price = "$2.49";
            }else if(sku.equals("com.syronia.atfcfpremiumforever")){
                price = "$2.99";
            }else if(sku.equals("com.syronia.atfcfpremiumsubscription")){
                price = "$0.99";
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription2")){
                price = "$1.99";
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription")){
                price = "$0.99";
            }
        }

        return price;
    }

    /**
     * Mirrors getPrice, but also falls back when details exist with a null description; the
     * unmatched case logs the SKU between bars so stray whitespace shows.
     */
    public String getDescription(String sku, boolean subscription){
        String description;
        if(subscription){
            SkuDetails skuDesc;
            skuDesc = bp.getSubscriptionListingDetails(sku);
            if(skuDesc != null && skuDesc.description!=null){
                description = skuDesc.description;
            }else if(sku.equals("com.syronia.atfcf2credits")){
                description = latestContext.getString(R.string.desc2);
            }else if(sku.equals("com.syronia.atfcf10credits")){
                description = latestContext.getString(R.string.desc10);
            }else if(sku.equals("com.syronia.atfcfpremiumforever")){
                description = latestContext.getString(R.string.desc1);
            }else if(sku.equals("com.syronia.atfcfpremiumsubscription")){
                description = latestContext.getString(R.string.desc1);
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription2")){
                description = latestContext.getString(R.string.desc1);
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription")){
                description = latestContext.getString(R.string.desc1);
            }else{
                Log.v("SKU", "|"+sku+"|");
                description = "Upgrade Now";
            }
        }else {
            SkuDetails skuDesc;
            skuDesc = bp.getPurchaseListingDetails(sku);
            if(skuDesc != null && skuDesc.description!=null){
                description = skuDesc.description;
            }else if(sku.equals("com.syronia.atfcf2credits")){
                description = latestContext.getString(R.string.desc2);
            }else if(sku.equals("com.syronia.atfcf10credits")){
                description = latestContext.getString(R.string.desc10);
            }else if(sku.equals("com.syronia.atfcfpremiumforever")){
                description = latestContext.getString(R.string.desc1);
            }else if(sku.equals("com.syronia.atfcfpremiumsubscription")){
                description = latestContext.getString(R.string.desc1);
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription2")){
                description = latestContext.getString(R.string.desc1);
            }else if(sku.equals("com.syronia.thefileconverterfree.premiumsubscription")){
                description = latestContext.getString(R.string.desc1);
            }else{
                Log.v("SKU", "|"+sku+"|");
                description = "Upgrade Now";
            }
        }

        return description;
    }

    @Override
    public void onPurchaseHistoryRestored() {
        // Logging only; loadPremium below recomputes premium from the same lists.
        for (String sku : bp.listOwnedProducts())
            Log.d("bp", "Owned Managed Product: " + sku);
        for (String sku : bp.listOwnedSubscriptions())
            Log.d("bp", "Owned Managed Product: " + sku);
        /*
        * Called when purchase hisdtory was restored and the list of all owned PRODUCT ID's
        * was loaded from Google Play
        */
        loadPremium();
        // loadPremium does not touch the badge, so it is redrawn here with the new premium state.
        updateActionBar(latestMenu);

        Log.v("bp","restored");
    }

    /**
     * Derives premium only from what billing reports as owned: the managed product or any of the
     * three subscription SKUs.
     */
    public void loadPremium() {
        boolean realPremium = false;
        Log.v("cm", "listing owned products");
        for (String sku : bp.listOwnedProducts()) {
            Log.v("bp", "Owned Managed Product: " + sku);
            if (sku.equals("com.syronia.atfcfpremiumforever")) {
                realPremium = true;
            }
        }
        for (String sku : bp.listOwnedSubscriptions()) {
            Log.v("bp", "Owned Managed Product: " + sku);
            if (sku.equals("com.syronia.atfcfpremiumsubscription")) {
                realPremium = true;
            }
            if (sku.equals("com.syronia.thefileconverterfree.premiumsubscription2")) {
                realPremium = true;
            }
            if (sku.equals("com.syronia.thefileconverterfree.premiumsubscription")) {
                realPremium = true;
            }
        }
        // When premium was on but billing confirms no premium SKU, one 899 entry is dropped from
        // the ledger; remove899 sets premium true on a match, which the next assignment
        // overwrites, and 999 entries stay in the ledger.
        if(premium && !realPremium){
            remove899();
        }
        premium = realPremium;
        Log.v("bp", "PREMIUM: " + premium);
        // Applied last so it survives the reassignment from billing state.
        if(alwaysPremium){
            premium = true;
            Log.v("bp", "PREMIUM: " + premium);
        }
    }

    /**
     * Scans the whole ledger and removes only the last entry whose integer part is 899, then
     * saves; with no match nothing is written. Lines of five characters or fewer, such as blanks
     * left by splitting, are skipped, while a longer line lacking a numeric amount and timestamp
     * throws to the caller.
     */
    public void remove899(){
        boolean found = false;
        int x = 0;
        int remove =-1;
        for(String curr :conversions){
            if(curr.length()>5) {
                String[] part = curr.split(" ");

                double tempNum = Double.parseDouble(part[0].trim());
                long tempTime = Long.parseLong(part[1].trim());
                // Truncation makes 899.0 and 899.5 both count as the marker.
                int special = (int) tempNum;
                if (special == 899) {
                    premium = true;
                    Log.v("cm", "removing premium");
                    remove = x;
                    found = true;
                }
            }
            x++;
        }
        if(found && remove>=0){
            conversions.remove(remove);
            saveChanges();
        }
    }

    private void showToast(String message) {
        Toast.makeText(latestContext, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Premium users get a fixed 10000 so any credit check passes; otherwise this is the ledger
     * total, which can be negative after spends.
     */
    public double getNumCredits(){
        if(premium || alwaysPremium){
            return 10000;
        }else {
            return credits;
        }
    }

    /**
     * Raw total regardless of premium, formatted by concatenation, e.g. "11.25".
     */
    public String getCredits(){
        return "" + credits;
    }

    /**
     * Records a spend as a -1 entry stamped with the current time and recomputes the total from
     * the full ledger rather than decrementing; the trailing newline leaves a blank line on
     * reload, which the length check in creditsFromArray skips.
     */
    public double creditUsed(){
        String toAdd = "-1"+" "+System.currentTimeMillis()+"\n";
        conversions.add(toAdd);
        credits = creditsFromArray();
        saveChanges();
        return credits;
    }

    /**
     * Same path as creditUsed for any amount; 999 and 899 pass through here as premium markers and
     * leave the total unchanged.
     */
    public double creditAdded(double num){
        String toAdd = num + " "+System.currentTimeMillis()+"\n";
        conversions.add(toAdd);
        credits = creditsFromArray();
        updateActionBar(latestMenu);
        saveChanges();


        return credits;
    }
    /**
     * Last menu given to updateActionBar; billing and reward callbacks reuse it to redraw the
     * badge.
     */
    Menu latestMenu;
    /**
     * Set once in the constructor and used for toasts and string resources.
     */
    Context latestContext;
    public void updateActionBar(Menu menu){
        latestMenu = menu;
        // A null menu is remembered but nothing is drawn, so a later call with a real menu is
        // needed to show the badge.
        if(menu!=null) {

            Button numCredits = (Button) menu.findItem(R.id.credits).getActionView().findViewById(R.id.numCredits);
            double numc = credits;
            // Negative balances display as 0.
            if(numc<0){
                numc = 0;
            }
            // Fractional balances show the whole part normally and the fraction smaller: 11.25
            // becomes "11<small>0.25</small>", then "11<small>.25</small>" once the leading zero
            // is dropped.
            if(numc%1!=0){
                int temp = (int) numc;
                double temp2 = numc%1;
                String conv = temp+"<small>"+temp2+"</small>";
                String numString = conv.replace("<small>0.","<small>.");
                numCredits.setText(Html.fromHtml(numString));
            }else{
                numCredits.setText(""+(int)numc);
            }
            // Premium replaces whatever number was just set with an infinity sign.
            if(premium || alwaysPremium){
                char unicode_value = '\u221e';
                numCredits.setText(Character.toString(unicode_value));
            }
        }
    }

    /**
     * Reads all three stored copies of the ledger, merges them, then totals; creditsFromArray may
     * also switch premium on from markers.
     */
    public void initialize(){

        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);

        String psString = getStringFromFile(getPrimaryFile());
        String ssString = getStringFromFile(getSecondaryFile());
        String seString = getSettingsString();

        newArrayFromFiles(psString,ssString,seString);

        credits = creditsFromArray();
        initiallyChecked=true;
    }

    /**
     * Builds the ledger from the primary file's lines, then appends the secondary file's lines
     * only if that file differs from the primary in line count or in its first or last line.
     * Settings lines are appended only if they differ from the secondary the same way, and an
     * appended line is skipped when an identical string is already present. Example: an empty
     * primary and a secondary with two entries give a blank plus both entries, so a cleared store
     * is refilled on the next save.
     */
    public void newArrayFromFiles(String pString, String sString, String seString){
        String[] pArray = pString.split("\n");
        String[] sArray = sString.split("\n");
        String[] seArray = seString.split("\n");

        conversions = new ArrayList<String>();
        int x = 0;
        while(x<pArray.length){
            conversions.add(pArray[x].trim());
            x++;
        }

        try{
            boolean ss = false;
            boolean se = false;
            if(sArray.length>0 && (pArray.length != sArray.length || !pArray[0].equals(sArray[0]) || !pArray[pArray.length-1].equals(sArray[sArray.length-1]))) {
                ss = true;
            }

            if(ss){
                x=0;
                while(x<sArray.length){
                    if(!conversions.contains(sArray[x])){
                        conversions.add(sArray[x].trim());
                    }
                    x++;
                }
            }

            // Compared against the secondary array rather than the primary, so settings that match
            // the secondary add nothing.
            if(seArray.length>0 && (seArray.length != sArray.length || !seArray[0].equals(sArray[0]) || !seArray[seArray.length-1].equals(sArray[sArray.length-1]))) {
                se = true;
            }

            if(se){
                x=0;
                while(x<seArray.length){
                    if(!conversions.contains(seArray[x])){
                        conversions.add(seArray[x].trim());
                    }
                    x++;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
            Log.v("error", "error counting conevrsions");
        }
    }

    /**
     * Joins non-null entries with newlines and trims the ends; entries that already end in a
     * newline leave blank lines, e.g. "-1 t\n" then "2.0 t" gives "-1 t\n\n2.0 t".
     */
    public String arrayToString(){
        String all = "";
        for(String curr:conversions){
            if(curr!=null){
                all = all + curr + "\n";
            }
        }
        return all.trim();
    }

    /**
     * Writes identical text to both files and the "cmo" preference; apply() commits the preference
     * asynchronously, and a failed file write is only logged by writeStringToFile.
     */
    public void saveChanges(){
        String toSave = arrayToString();
        writeStringToFile(getPrimaryFile(), toSave);
        writeStringToFile(getSecondaryFile(),toSave);
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0); // 0 - for private mode
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("cmo", toSave); // value to store

        editor.apply();
    }

    /**
     * Totals the ledger starting from defaultCredits: entries 10.0, -1 and 0.25 give 2 + 10 - 1 +
     * 0.25 = 11.25, while a 999 or 899 entry sets premium and adds nothing. Each counted line
     * needs a numeric amount and timestamp separated by a space; the first line that fails to
     * parse ends the loop, keeping what was summed before it.
     */
    public double creditsFromArray() {
        double newCredits = 0;
        newCredits = newCredits + defaultCredits;
        try {
            for (String curr : conversions) {
                // Skips blanks and fragments produced by the newline handling in arrayToString and
                // newArrayFromFiles.
                if (curr.length() > 5) {
                    String[] part = curr.split(" ");
                    double tempNum = Double.parseDouble(part[0].trim());
                    long tempTime = Long.parseLong(part[1].trim());
                    int special = (int) tempNum;
                    if (special == 999) {
                        premium = true;
                        Log.v("cm", "found premium in files");
                    } else if (special == 899) {
                        premium = true;
                        Log.v("cm", "found premium subscription in files");
                    } else {
                        newCredits = newCredits + tempNum;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return newCredits;
    }

    /**
     * Empty string when the preference has never been saved.
     */
    public String getSettingsString(){
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, 0);
        String restoredText = settings.getString("cmo", "");
        return restoredText;
    }

    /**
     * File in the public Downloads directory; mkdirs also returns false when the directory already
     * exists, so this log fires on normal runs too.
     */
    public File getPrimaryFile(){
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), filename);
        boolean mkdirs = file.getParentFile().mkdirs();
        if(!mkdirs){
            Log.e("problem with directory","Directory not created");
        }
        return file;
    }

    /**
     * Second copy under the public Notifications directory, built the same way as the primary.
     */
    public File getSecondaryFile(){
        File file = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_NOTIFICATIONS), filename);

        boolean mkdirs = file.getParentFile().mkdirs();
        if(!mkdirs){
            Log.e("problem with directory","Directory not created");
        }

        return file;
    }

    /**
     * Returns each line followed by a newline; a missing file is created empty and yields "". A
     * read error returns whatever was read before it.
     */
    public String getStringFromFile(File file){

        if(file.exists()) {
            StringBuilder text = new StringBuilder();

            try {
                BufferedReader br = new BufferedReader(new FileReader(file));
                String line;

                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return text.toString();
        }else{
            writeStringToFile(file,"");
            return "";
        }
    }

    /**
     * Overwrites the whole file with fcontent; returns true only when the write and close both
     * finish without an IOException.
     */
    public Boolean writeStringToFile(File file, String fcontent){
        boolean result = false;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fw = new FileWriter(file.getAbsoluteFile());
            BufferedWriter bw = new BufferedWriter(fw);

            bw.write(fcontent);
            bw.close();
            Log.d("Suceess","Sucess");
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Assigned in the constructor, before initialize runs.
     */
    public AdColonyV4VCListener v4vcListener;

}
