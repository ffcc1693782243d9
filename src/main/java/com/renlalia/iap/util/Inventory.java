package com.renlalia.iap.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What an inventory query found: the purchases owned and the products' details, by product id.
 */
public class Inventory
{
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	/** The product's details, or null when they were not queried or it is unknown. */
	public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

	/** The purchase of the product, or null when it is not owned. */
	public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }
}
