package com.renlalia.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the billing service lists them: id, title and the formatted price.
 */
public class SkuDetails
{
	String mSku;
	String mTitle;
	String mPrice;

	public SkuDetails(String jsonSkuDetails) throws JSONException
	{
		JSONObject o = new JSONObject(jsonSkuDetails);
		mSku = o.optString("productId");
		mTitle = o.optString("title");
		mPrice = o.optString("price");
	}

	public String getSku() { return mSku; }
	public String getTitle() { return mTitle; }
	public String getPrice() { return mPrice; }
}
