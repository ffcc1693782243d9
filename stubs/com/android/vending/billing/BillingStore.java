// Stand-in for Google Play's in-app billing service: a small in-memory store, with the products
// that a run or test adds, the purchases owned, and a key pair of its own with which it signs the
// purchase data. It answers unpaid: its purchase screen is only an Intent, nothing becomes owned
// unless a test calls pay(), and consuming ends the ownership.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingStore extends IInAppBillingService.Stub {
    static final int OK = 0, UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, ALREADY_OWNED = 7, NOT_OWNED = 8;

    private final Context context;
    private final KeyPair keys;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    /** Owned purchases by product: purchase data, its signature and its token. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String pendingSku, pendingPayload, pendingPackage;
    private int orders;

    public BillingStore(Context context) throws GeneralSecurityException {
        this.context = context;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
    }

    /** The base64 public key that the game hands to its billing Setup. */
    public String publicKey() {
        return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
    }

    public synchronized void addProduct(String sku, String title, String price) throws JSONException {
        products.put(sku, new JSONObject().put("productId", sku).put("type", "inapp")
                .put("title", title).put("price", price).put("description", title));
    }

    public synchronized boolean owns(String sku) {
        return owned.containsKey(sku);
    }

    /**
     * Pays for the product on the purchase screen last opened: it becomes owned, and the returned
     * Intent is what the screen hands back with RESULT_OK.
     */
    public synchronized Intent pay() throws JSONException, GeneralSecurityException {
        String token = pendingPackage + "." + pendingSku + "." + (++orders);
        String data = new JSONObject().put("orderId", "GPA." + orders).put("packageName", pendingPackage)
                .put("productId", pendingSku).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("developerPayload", pendingPayload)
                .put("purchaseToken", token).toString();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(data.getBytes());
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        owned.put(pendingSku, new String[] {data, signature, token});
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", signature);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only "inapp" at API version 3 or above answers OK. The real service also supports "subs"
        // subscriptions, which this stub reports as unavailable.
        return apiVersion >= 3 && "inapp".equals(type) ? OK : UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(sku)) details.add(products.get(sku).toString());
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("DETAILS_LIST", details);
        return reply;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle reply = new Bundle();
        int code = !products.containsKey(sku) ? ITEM_UNAVAILABLE : owned.containsKey(sku) ? ALREADY_OWNED : OK;
        reply.putInt("RESPONSE_CODE", code);
        if (code == OK) {
            pendingSku = sku;
            pendingPayload = developerPayload;
            pendingPackage = packageName;
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("sku", sku);
            reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // This stub ignores the type and the continuation token and returns every owned purchase
        // in one reply, with no INAPP_CONTINUATION_TOKEN. The real service filters by type and
        // pages long lists.
        ArrayList<String> skus = new ArrayList<>(owned.keySet()), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] purchase : owned.values()) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle reply = new Bundle();
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            if (purchase.getValue()[2].equals(purchaseToken)) {
                owned.remove(purchase.getKey());
                return OK;
            }
        }
        return NOT_OWNED;
    }
}
