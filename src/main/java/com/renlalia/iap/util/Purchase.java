/*
 * Holds one purchase read from the service's JSON, keeping the raw text and signature as given.
 * IabHelper creates one only after verifying the signature, and consumeAsync sends its token.
 */
package com.renlalia.iap.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase of an in-app product, as the billing service's signed purchase data gives it.
 */
public class Purchase
{
	String mOrderId;
	String mSku;
	String mToken;
	String mOriginalJson;
	String mSignature;

	/**
	 * Throws JSONException if the text is not a JSON object. A missing field is read as an empty
	 * string.
	 */
	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException
	{
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mToken = o.optString("purchaseToken");
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }
	public String getSku() { return mSku; }
	public String getToken() { return mToken; }
	public String getOriginalJson() { return mOriginalJson; }
	public String getSignature() { return mSignature; }
}
