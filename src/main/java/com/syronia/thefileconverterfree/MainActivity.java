/*
 * Home screen that takes a typed path or URL, or a file picked through the system chooser, and
 * passes it to OptionsActivity as the filePath extra. On the first creation in a process it also
 * sets up the shared credit manager, with its billing processor, ad-reward listener and help desk
 * init. The static field keeps all of these across later MainActivity instances.
 */
package com.syronia.thefileconverterfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.jirbo.adcolony.AdColony;
import com.ralrolor.mobihelp.Mobihelp;
import com.ralrolor.mobihelp.service.c.m;
import com.syronia.thefileconverterfree.iap.CreditManager;

public class MainActivity extends Activity {

	/**
	 * Static so other screens can reach it. It is created once per process, and StartApp.launch
	 * resets it to null to force a fresh set-up.
	 */
	public static CreditManager cm;

	/**
	 * Request code that onActivityResult matches to recognise the chooser's answer.
	 */
	static final int PICK_FILE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The null check keeps a second MainActivity from recreating billing and adding the
		// listener again.
		if (cm == null) {
			cm = new CreditManager(this);
			cm.bp = new BillingProcessor(this, "YOUR_LICENSE_KEY", cm);
			AdColony.addV4VCListener(cm.v4vcListener);
			Mobihelp.init(this, new m("https://support.example", "YOUR_MOBIHELP_APP_ID", "YOUR_MOBIHELP_APP_SECRET"));
		}
	}

	public void tapConvert(View v) {
		// The text is trimmed, so a field holding only spaces counts as empty and shows the toast
		// instead.
		String filePath = ((EditText) findViewById(R.id.filePath)).getText().toString().trim();
		if (filePath.equals("")) {
			Toast.makeText(this, "Type a file path or a URL first", Toast.LENGTH_SHORT).show();
		} else {
			showOptions(filePath);
		}
	}

	public void tapChooseFile(View v) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, PICK_FILE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PICK_FILE && resultCode == RESULT_OK && data != null && data.getData() != null) {
			// getPath returns null when content-uri data can't be copied, and OptionsActivity then
			// receives a null filePath.
			showOptions(FileUtils.getPath(this, data.getData()));
		}
	}

	void showOptions(String filePath) {
		Intent intent = new Intent(this, OptionsActivity.class);
		intent.putExtra("filePath", filePath);
		startActivity(intent);
	}
}
