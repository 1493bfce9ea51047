/*
 * Plain mutable holder describing one purchase offer for display: text fields, colour resource ids
 * defaulting to gold, the SKU, a type code and an emphasis flag.
 */
package com.syronia.thefileconverterfree.iap;

import com.syronia.thefileconverterfree.R;

public class IAP {
    public String title = "";
    public String subtitle = "";
    public int titleColor = R.color.gold_text;

    public int buttonColor = R.color.gold_text;

    public String description = "";
    public String price = "";
    public String purchased = "";
    public String subButton = "";
    public String belowButton = "";

    public String sku = "";
    public int type = 0;

    public boolean emphasize = false;
}
