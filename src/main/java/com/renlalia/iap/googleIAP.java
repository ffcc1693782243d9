/*
 * Connects a Unity game to Google Play in-app billing through IabHelper on one shared instance.
 * Setup stores the Unity object and product ids, creates the helper and starts its asynchronous
 * setup. On success, setup queries the inventory and reports every owned listed product.
 * payForProduct launches a purchase under RC_REQUEST, and the activity result is forwarded through
 * CallbackEventManager into handleActivityResult, the helper, and then mPurchaseFinishedListener.
 * consumeForPrudct queries the inventory directly and schedules consumption on the UI thread.
 * getPrudctDetail returns product details as a string rather than a message. Errors go through
 * ResultError with "result" 0.
 */
package com.renlalia.iap;

import android.app.Activity;
import android.content.Intent;

import com.renlalia.crazydragon.CallbackEvent;
import com.renlalia.crazydragon.CallbackEventManager;
import com.renlalia.iap.util.IabException;
import com.renlalia.iap.util.IabHelper;
import com.renlalia.iap.util.IabResult;
import com.renlalia.iap.util.Inventory;
import com.renlalia.iap.util.Purchase;
import com.renlalia.iap.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class googleIAP
{
	/**
	 * Built when the class loads. Its constructor registers callbacks that route destroy and
	 * activity results to Instance().
	 */
	private static final googleIAP mInstance = new googleIAP();
	
	/**
	 * Passed to launchPurchaseFlow and compared in handleActivityResult, so only purchase results
	 * reach the helper.
	 */
	static final int RC_REQUEST = 90001;		// RequestCode
	
	IabHelper  	mHelper                        	= null;		// 인앱 결제 유틸
	Activity	mMainActivity			= null;		// 메인 액티비티
	/**
	 * Filled lazily by getPrudctDetail. Once it is non-null, later detail lookups reuse it without
	 * querying again.
	 */
	Inventory 	mInventory						= null;
	
	/**
	 * Set by Setup. consumeForPrudct and getPrudctDetail pass it to Arrays.asList, so Setup must
	 * run before them.
	 */
	String[]	mProducts						= null;
	String 		mSendGameObject;
	
	public static googleIAP Instance()
	{
		return mInstance;
	}
	
	
	public googleIAP() 
	{
		CallbackEventManager.Instance().register(new CallbackEvent()
		{
			@Override
			public void onDestroy() 
			{
				// Nulls the helper on destroy, so any listener that fires later reports error 998
				// instead of using it.
				Instance().Dispose();
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) 
			{
				Instance().handleActivityResult(requestCode, resultCode, data);
			}
		});	
		
	}
	
	public void Setup(String sendObject, String[] products, String publicKey, boolean debug)
	{
		mSendGameObject = sendObject;
		mProducts = products;
		mMainActivity = UnityPlayer.currentActivity;
		mHelper = new IabHelper(mMainActivity, publicKey);
		mHelper.enableDebugLogging(debug);
		// Setup finishes asynchronously, so the helper may have been disposed before the listener
		// runs, which the null check inside covers.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result) 
			{
				if (!result.isSuccess()) 
				{
					// Oh noes, there was a problem.
					ResultError(result.getResponse(), result.getMessage());
				} 
				else 
				{
					// Have we been disposed of in the meantime? If so, quit.
					if (mHelper == null) 
					{
						ResultError(998, "플레이 스토어 객체를 초기화 해주세요.");
						return;
					}
					// IAB is fully set up. Now, let's get an inventory of stuff we
					// own.
					mHelper.queryInventoryAsync(mInventoryFinishedListener);
				}
			}
		});
	}
	
	public void Dispose() 
	{
		if (mHelper != null) 
			mHelper.dispose();
		mHelper = null;
	}
	
	public void payForProduct(String sku, String payload)
	{
		if (mHelper == null) 
		{
			ResultError(998,"플레이 스토어 객체를 초기화 해주세요.");
			return;
		} 
		else
			mHelper.launchPurchaseFlow(mMainActivity, sku, RC_REQUEST , mPurchaseFinishedListener, payload);
	}
	
	/**
	 * Errors go to the same Unity function as purchase results. Unity tells them apart by
	 * "result", which is 0 here and 1 on success.
	 */
	protected void ResultError(int errorCode, String msg)
	{
		JSONObject retValue = new JSONObject();
		try 
		{
			retValue.put("result", 0);
			retValue.put("errorCode", errorCode);
			retValue.put("msg", msg);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		UnityPlayer.UnitySendMessage(mSendGameObject, InAppDefine.CALL_FUNCTION_NAME, retValue.toString());
	}
	
	
	/**
	 * Only RC_REQUEST is handed to the helper, whose boolean is returned unchanged.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Pass on the activity result to the helper for handling
		if( mHelper == null ) 
		{
			return false;
		}

		if (requestCode == RC_REQUEST) 
		{
			//-- 구매 처리에 연결된 경우
			return (mHelper.handleActivityResult(requestCode, resultCode, data));
		} 
		else 
		{
			return false;
		}
	}
	
	public boolean consumeForPrudct(String productId)
	{
		if (mHelper == null) 
		{
			ResultError(  998, "플레이 스토어 객체를 초기화 해주세요.");
		} 
		else 
		{
			List<String> products = new ArrayList<String>(Arrays.asList(mProducts)); 
			Inventory inv = null;
			
			try 
			{
				// The true argument also requests SKU details. The call returns its result
				// directly, unlike queryInventoryAsync, and a failure leaves inv null.
				inv = mHelper.queryInventory( true, products);
			} 
			catch (IabException e) {
				e.printStackTrace();
			}
			
			if( inv != null )
			{
				final Purchase purchase = inv.getPurchase(productId);
				// Returns true once consumption is scheduled, before it finishes. Returns false
				// with no helper, a failed query or a product not owned.
				if(purchase != null ) 
				{
					try
					{
					mMainActivity.runOnUiThread(new Runnable() 
					{
						public void run() 
						{ 
							mHelper.consumeAsync(purchase, mConsumeFinishedListener); 
						} 
					});
					return true;
					}
					catch (Exception e) {
						
					}
				}
			}
		}
		return false;
	}
	
	/** 제품 아이템 정보 얻기 */
	public String getPrudctDetail(String productId)
	{
		
		// Queried only while no inventory is cached, so one successful query serves all later
		// calls.
		if( mInventory == null )
		{
			List<String> products = new ArrayList<String>(Arrays.asList(mProducts)); 
			try 
			{
				mInventory = mHelper.queryInventory( true, products);
			} 
			catch (IabException e) {
				e.printStackTrace();
			}
		}
		
		// Gives result 0 when no inventory is available or the id is unknown, otherwise result 1
		// with id, title and price.
		JSONObject retValue = new JSONObject();
		try {
			if( mInventory == null )
			{
				retValue.put("result", 0);
			}
			else 
			{
				SkuDetails detail = mInventory.getSkuDetails(productId);
				if(detail == null)
				{
					retValue.put("result", 0);
				}
				else
				{
					retValue.put("result", 1);
					retValue.put("id", detail.getSku());
					retValue.put("title", detail.getTitle());
					retValue.put("price", detail.getPrice());
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return retValue.toString();
	}
	
	
	
	IabHelper.QueryInventoryFinishedListener mInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() 
	{
		public void onQueryInventoryFinished(IabResult result, Inventory inv) 
		{

			if ( mHelper == null)
			{
				// 플레이 스토어 객체를 초기화해주세요. 예외처리.
				ResultError(998 ,"플레이 스토어 객체를 초기화 해주세요.");
				return;
			}
			
			// Is it a failure?
			if (result.isFailure()) 
			{
				ResultError(result.getResponse(), result.getMessage());
				return;
			}
			
			// Sends one message per owned product, in mProducts order. Nothing is sent when none
			// are owned.
			if( mProducts != null )
			{
				int pCount = mProducts.length;
				for( int i = 0; i < pCount; ++i )
				{
					Purchase purchase = inv.getPurchase(mProducts[i]);
					if(purchase != null)
					{
						JSONObject resultText = new JSONObject();
						try 
						{
							resultText.put("result", 1);
							resultText.put("txid", purchase.getOrderId());
							resultText.put("product", purchase.getSku());
							resultText.put("signature", purchase.getSignature());
							resultText.put("object", purchase.getOriginalJson());
						} 
						catch (JSONException e) 
						{
							e.printStackTrace();
						}
						
						UnityPlayer.UnitySendMessage(mSendGameObject, InAppDefine.CALL_FUNCTION_NAME, resultText.toString());
					}
				}
			}
		}
	};
	
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() 
	{
		public void onIabPurchaseFinished(IabResult result, Purchase info) 
		{
			if ( mHelper == null)
			{
				// 플레이 스토어 객체를 초기화해주세요. 예외처리.
				ResultError(998 ,"구매 서버스 객체을 생성하지 못했습니다.");
				return;
			}

			// Is it a failure?
			if (result.isFailure())
			{
				ResultError(result.getResponse(), result.getMessage());
				return;
			}

			// Same shape as the owned-purchase reply, so Unity can handle restored and new
			// purchases alike.
			JSONObject resultText = new JSONObject();
			try 
			{
				resultText.put("result", 1);
				resultText.put("txid", info.getOrderId());
				resultText.put("product", info.getSku());
				resultText.put("signature", info.getSignature());
				resultText.put("object", info.getOriginalJson());
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			UnityPlayer.UnitySendMessage(mSendGameObject, InAppDefine.CALL_FUNCTION_NAME, resultText.toString());
		}
	};
	
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) 
		{
			if ( mHelper == null) 
			{
				// 플레이 스토어 객체를 초기화해주세요. 예외처리.
				ResultError(998 ,"플레이 스토어 객체를 초기화 해주세요.");
				return;
			}

			// Only failures reach Unity. A successful consume sends no message.
			if (result.isFailure()) 
			{
				ResultError(result.getResponse(), result.getMessage());
			}
		}
	};

}
