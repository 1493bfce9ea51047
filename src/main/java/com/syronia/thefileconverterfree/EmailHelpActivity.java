/*
 * Shows a help screen whose buttons either open an email app with a prefilled help request or lead
 * to the in-app purchase screen. The action bar's credit widgets, set up through
 * MainActivity.cm.updateActionBar, open that same purchase screen.
 */
package com.syronia.thefileconverterfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.syronia.thefileconverterfree.iap.IAPActivity;

public class EmailHelpActivity extends Activity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_email_help);
	}
	
	public void email(View v){
		// Subject and body, the body joined from three string resources, go into a mailto URI
		// without encoding. If starting the view intent throws, e.g. when no app handles mailto, a
		// dialog with a do-nothing OK button is shown instead.
		try{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String subject = "Help Request for The File Converter";		
		
		String body = getString(R.string.help1);
		body += getString(R.string.help2);
		body += getString(R.string.help3);	
		Uri data = Uri.parse("mailto:help@support.example?subject=" + subject + "&body=" + body);
		intent.setData(data);
		startActivity(intent);
		}catch(Exception e){
			//make a popup
			
			new AlertDialog.Builder(this).setTitle("No Email App").setMessage("In-app email isn't working on your device. Try emailing help@support.example directly.").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int whichButton) {}		}).show();
		}
	}
	
	public void getPremium(View v){
		showIAPs();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_email_help, menu);
		// MainActivity.cm is static and dereferenced here, so it must be set before this menu is
		// built. The credits action view must contain numCredits, wordCredits and creditsLayout,
		// or the casts and listener calls fail.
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
	
	public void showIAPs() {
		Intent IAPIntent = new Intent(this, IAPActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings back a purchase screen already in the task and drops
		// the activities above it, instead of stacking another copy.
		IAPIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(IAPIntent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    return super.onOptionsItemSelected(item);
	}
}
