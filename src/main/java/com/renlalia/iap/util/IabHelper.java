/*
 * Connects the game to Google Play billing; startSetup must run first, since every service call
 * goes through service(), which fails while no binding is connected. Failures come back as
 * IabResult values or IabException rather than thrown exceptions. A purchase spans two calls:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult takes them
 * back once. queryInventoryAsync and consumeAsync each start their own thread and post the answer
 * to mMainHandler, so listeners always run on the main thread. dispose drops the binding and any
 * pending purchase.
 */
package com.renlalia.iap.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Google Play's in-app billing service, version 3, for in-app products: it binds to the service,
 * queries the purchases owned and the products' details, runs the purchase screen, verifies what
 * the service signed against the app's public key, and consumes. The async calls work on a
 * background thread, named after TAG, and answer on the main thread.
 */
public class IabHelper
{
	/**
	 * Google Play's response codes. OK is also assumed when a reply has no RESPONSE_CODE; see
	 * getResponseCode.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	// The helper's own codes.
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	/**
	 * Every helper code is negative, so IabResult.isSuccess is false for each of them.
	 */
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Also the name given to each async thread; UnityHost.settle finds the billing threads by this
	 * name.
	 */
	static final String TAG = "IabHelper";
	/**
	 * Sent as the API version on every service call.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";

	public interface OnIabSetupFinishedListener
	{
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener
	{
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener
	{
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener
	{
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * The application context, not the activity, is kept; it binds the service and supplies the
	 * package name for each call.
	 */
	Context mContext;
	String mSignatureBase64;
	boolean mDebugLog = false;
	/**
	 * The main looper's handler, which the async threads use to hand results back.
	 */
	Handler mMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until onServiceConnected runs and again after a disconnect or dispose.
	 */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * The pending purchase. Both fields are set only once a buy intent is about to start, and
	 * handleActivityResult clears the listener.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	void logDebug(String msg)
	{
		if (mDebugLog) Log.d(TAG, msg);
	}

	/** Binds to the billing service and checks that it supports in-app products. */
	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		// Android delivers these callbacks on the main thread, so the setup listener is called
		// there, after bindService has returned.
		mServiceConn = new ServiceConnection()
		{
			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}

			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				mService = IInAppBillingService.Stub.asInterface(binder);
				IabResult result;
				try
				{
					// A non-OK answer is passed on unchanged as the result's code, so the listener
					// sees the service's own reason.
					int response = service().isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Setup successful." : "Billing v3 is not supported for in-app products.");
				}
				catch (RemoteException e)
				{
					// A remote failure here is reported as BILLING_UNAVAILABLE (3), not as
					// IABHELPER_REMOTE_EXCEPTION.
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable: " + e.getMessage());
				}
				logDebug(result.toString());
				listener.onIabSetupFinished(result);
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// If the bind is refused, the listener is told at once, and onServiceConnected never runs.
		if (!mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE))
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
	}

	public void dispose()
	{
		// Unbinding only happens if startSetup created a connection. Clearing the listener makes
		// any later handleActivityResult return false.
		if (mServiceConn != null)
			mContext.unbindService(mServiceConn);
		mServiceConn = null;
		mService = null;
		mPurchaseListener = null;
	}

	IInAppBillingService service() throws RemoteException
	{
		if (mService == null) throw new RemoteException("the billing service is not connected");
		return mService;
	}

	static int getResponseCode(Bundle b)
	{
		// A missing bundle or a missing key counts as OK. The value may arrive as an Integer or a
		// Long, so it is read as a Number; a Long 7 gives 7.
		Object o = b == null ? null : b.get("RESPONSE_CODE");
		return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
	}

	/** Starts the purchase screen for result; handleActivityResult then tells the listener. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		IabResult result;
		try
		{
			// extraData goes to the service as the purchase's developer payload.
			Bundle buyIntentBundle = service().getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response == BILLING_RESPONSE_RESULT_OK)
			{
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				logDebug("Launching buy intent for " + sku + ", request code " + requestCode);
				// The request code and listener are stored before the screen starts, so the answer
				// can be matched to this purchase.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			result = new IabResult(response, "Unable to buy item " + sku);
		}
		catch (IntentSender.SendIntentException e)
		{
			// The listener was already stored when the send failed, so it is cleared here;
			// otherwise a stray result would be taken for this purchase.
			mPurchaseListener = null;
			result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send the purchase intent.");
		}
		catch (RemoteException e)
		{
			// The remote failure happens before any state is stored, so there is nothing to clear.
			result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting the purchase: " + e.getMessage());
		}
		logDebug(result.toString());
		// Every failure to start calls the listener right away, on the caller's thread, with no
		// purchase.
		listener.onIabPurchaseFinished(result, null);
	}

	/** Reads the purchase screen's answer; false when the result is not the purchase's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false when another screen's result arrives or no purchase is pending. The
		// listener is taken and cleared before any work, so a repeated result for the same code is
		// ignored.
		if (requestCode != mRequestCode || mPurchaseListener == null) return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;

		// The resultCode checks come first. RESULT_CANCELED with no data gives USER_CANCELLED,
		// while RESULT_OK with no data falls to the third branch as IABHELPER_BAD_RESPONSE
		// (-1002).
		int response = data == null ? IABHELPER_BAD_RESPONSE : getResponseCode(data.getExtras());
		Purchase purchase = null;
		IabResult result;
		if (resultCode == Activity.RESULT_CANCELED)
			result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
		else if (resultCode != Activity.RESULT_OK)
			result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
		else if (response != BILLING_RESPONSE_RESULT_OK)
			result = new IabResult(response, "Problem purchasing item.");
		else
		{
			try
			{
				// Only data that passes the signature check and parses becomes a Purchase;
				// otherwise the IabException's result is passed on.
				purchase = verifiedPurchase(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
				result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
			}
			catch (IabException e)
			{
				result = e.getResult();
			}
		}
		logDebug(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
		return true;
	}

	Purchase verifiedPurchase(String purchaseData, String signature) throws IabException
	{
		// Missing data or a missing signature is reported as a verification failure before any
		// parsing is tried.
		if (purchaseData == null || signature == null || !verify(purchaseData, signature))
			throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
		try
		{
			return new Purchase(purchaseData, signature);
		}
		catch (JSONException e)
		{
			// A purchase whose signature is valid but whose data is not a JSON object is reported
			// as a bad response.
			throw new IabException(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
		}
	}

	/** Whether the signature is the SHA1withRSA signature of the data under the app's public key. */
	boolean verify(String data, String signature)
	{
		try
		{
			// The public key is decoded again on each call. A malformed Base64 key or signature
			// throws IllegalArgumentException, which is caught below as a failed check.
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(data.getBytes());
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			Log.e(TAG, "Signature verification failed: " + e);
			return false;
		}
	}

	/**
	 * Queries the purchases owned and, with querySkuDetails, the details of those products and of
	 * moreSkus. It blocks: call it off the main thread, or through queryInventoryAsync.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException
	{
		Inventory inv = new Inventory();
		try
		{
			// Owned purchases arrive in pages. Each reply's continuation token asks for the next
			// page, and a null or empty token ends the loop.
			String continueToken = null;
			do
			{
				Bundle owned = service().getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
				check(owned, "Error querying owned items.");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				for (int i = 0; i < data.size(); ++i)
				{
					// One bad signature on any page stops the whole query with an IabException. A
					// later purchase with the same sku replaces an earlier one in the map.
					Purchase purchase = verifiedPurchase(data.get(i), signatures.get(i));
					inv.mPurchaseMap.put(purchase.getSku(), purchase);
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			}
			while (continueToken != null && !continueToken.isEmpty());

			// Details are requested for the owned skus plus moreSkus; any duplicates are sent as
			// they are.
			ArrayList<String> skus = new ArrayList<String>(inv.mPurchaseMap.keySet());
			if (moreSkus != null) skus.addAll(moreSkus);
			// If details are not wanted or there are no skus, mSkuMap stays empty and
			// getSkuDetails returns null.
			if (querySkuDetails && !skus.isEmpty())
			{
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", skus);
				Bundle details = service().getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				check(details, "Error querying product details.");
				for (String json : details.getStringArrayList("DETAILS_LIST"))
				{
					SkuDetails d = new SkuDetails(json);
					inv.mSkuMap.put(d.getSku(), d);
				}
			}
		}
		catch (RemoteException e)
		{
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying the inventory: " + e.getMessage());
		}
		catch (JSONException e)
		{
			// Only SkuDetails can raise JSONException here, because verifiedPurchase already turns
			// purchase parse errors into IabException.
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing product details.");
		}
		logDebug("Inventory: " + inv.mPurchaseMap.keySet() + " owned");
		return inv;
	}

	static void check(Bundle reply, String message) throws IabException
	{
		int response = getResponseCode(reply);
		if (response != BILLING_RESPONSE_RESULT_OK) throw new IabException(response, message);
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener)
	{
		// Each call starts a new thread named TAG. queryInventory(true, null) asks for details of
		// owned products only.
		new Thread(new Runnable()
		{
			public void run()
			{
				Inventory inv = null;
				// Starts out as success. A failure replaces it and leaves inv null, so the
				// listener gets a null inventory.
				IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				try
				{
					inv = queryInventory(true, null);
				}
				catch (IabException e)
				{
					result = e.getResult();
				}
				final Inventory found = inv;
				final IabResult answer = result;
				mMainHandler.post(new Runnable()
				{
					public void run() { listener.onQueryInventoryFinished(answer, found); }
				});
			}
		}, TAG).start();
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				IabResult result;
				try
				{
					// The purchase is consumed by its token. A non-OK response is passed on
					// unchanged as the result's code.
					int response = service().consumePurchase(API_VERSION, mContext.getPackageName(), purchase.getToken());
					result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
							? "Consumed " + purchase.getSku() : "Error consuming " + purchase.getSku());
				}
				catch (RemoteException e)
				{
					result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming: " + e.getMessage());
				}
				logDebug(result.toString());
				final IabResult answer = result;
				mMainHandler.post(new Runnable()
				{
					public void run() { listener.onConsumeFinished(purchase, answer); }
				});
			}
		}, TAG).start();
	}
}
