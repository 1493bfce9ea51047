/*
 * Turns the shared offer list into rows for the purchase screen's ListView, using the full layout
 * for type 0 and the simple layout for every other type. Each row's button gets its list position
 * as its tag and gets the listener the activity stores in ocl; the listener reads that tag to tell
 * the offers apart. The list is held by reference, so entries the activity changes show up once it
 * calls notifyDataSetChanged.
 */
package com.syronia.thefileconverterfree.iap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.syronia.thefileconverterfree.R;

import java.util.ArrayList;

public class IAPAdapter extends BaseAdapter
{
	private Context context;
	final float scale;
	private ArrayList<IAP> IAPs;
	/**
	 * Assigned by the activity before setAdapter, and attached to every row's button.
	 */
	public View.OnClickListener ocl;

	public IAPAdapter(Context context, ArrayList<IAP> IAPs)
	{
		this.context = context;
		this.IAPs = IAPs;
		this.scale = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public int getCount() { return IAPs.size(); }
	@Override
	public Object getItem(int position) { return IAPs.get(position); }
	@Override
	public long getItemId(int position) { return 0; }

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;

		IAP iap = IAPs.get(position);

		// A layout is inflated only when no recycled view is supplied; a recycled row is refilled
		// as it is.
		if(row == null) {
			LayoutInflater rowInflater =
					(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if(iap.type==0) {
				row = rowInflater.inflate(R.layout.iap_row, null);
			} else if(iap.type==1) {
				row = rowInflater.inflate(R.layout.iap_row_simple, null);
			} else {
				row = rowInflater.inflate(R.layout.iap_row_simple, null);
			}
		}

		TextView title = (TextView) row.findViewById(R.id.title);
		TextView subtitle = (TextView) row.findViewById(R.id.subtitle);
		TextView description = (TextView) row.findViewById(R.id.description);
		Button button = (Button)row.findViewById(R.id.button);
		title.setText(iap.title);
		subtitle.setText(iap.subtitle);
		description.setText(iap.description);
		button.setText(iap.price);

		title.setTextColor(context.getResources().getColor(iap.titleColor));
		button.setBackgroundDrawable(context.getResources().getDrawable(iap.buttonColor));

		// The click listener parses this position tag into its option id.
		button.setTag(position);
		button.setOnClickListener(ocl);
		// Only type 0 rows fill in the subButton text, and the null check skips a row that has no
		// such view.
		if(iap.type==0)
		{
			TextView subButton = (TextView) row.findViewById(R.id.subButton);
			TextView belowButton = (TextView) row.findViewById(R.id.belowButton);
			if (subButton != null) {
				subButton.setText(iap.subButton);
			}
		}

		return row;
	}
}
