/*
 * Drives the in-app billing plugin by name through UnityHost.call, against a BillingStore that
 * each test fills with two products before launching the game activity. Setup takes the reply
 * object "Shop", the comma-separated SKUs and the public key that purchases are verified with.
 * Replies come back to that object under InAppDefine.CALL_FUNCTION_NAME, and reply() parses them.
 * The test itself pays through BillingStore.pay() and hands the returned Intent back as the
 * purchase screen's result under RC_REQUEST. settle() runs after Setup and after a consume, before
 * the asserts.
 */
package com.renlalia.iap;

import static com.renlalia.UnityHost.call;
import static com.renlalia.UnityHost.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.BillingStore;
import com.renlalia.UnityHost;
import com.renlalia.crazydragon.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** googleIAP as Unity calls it, against the billing stand-in bound as Play's billing service. */
@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest
{
	static final String IAP = googleIAP.class.getName();
	Application app = RuntimeEnvironment.getApplication();
	BillingStore store;
	ActivityController<MainActivity> game;

	@Before
	public void startGame() throws Exception
	{
		store = UnityHost.bindStore(app);
		store.addProduct("gold", "Gold pack", "$0.99");
		store.addProduct("gem", "Gem pack", "$4.99");
		game = UnityHost.launch(null);
	}

	void setup(String publicKey) throws Exception
	{
		call(IAP, "Setup", "Shop", "gold,gem", publicKey, "true");
		settle();
	}

	/** The product becomes owned, paid by the test itself. */
	void own(String sku) throws Exception
	{
		// getBuyIntent records the SKU, the empty payload and the package as pending, and pay()
		// makes that SKU owned, all without going through googleIAP.
		store.getBuyIntent(3, app.getPackageName(), sku, "inapp", "");
		store.pay();
	}

	/** The last reply to Unity, which googleIAP sends to the Setup object. */
	JSONObject reply() throws Exception
	{
		String[] last = UnityHost.lastMessage().split("\t");
		assertEquals("Shop", last[0]);
		assertEquals(InAppDefine.CALL_FUNCTION_NAME, last[1]);
		return new JSONObject(last[2]);
	}

	@Test
	public void setupReportsEachOwnedProductOrTheError() throws Exception
	{
		own("gem");
		setup(store.publicKey());
		// Because gem is owned before Setup, the one reply is that purchase. Its txid is GPA.1
		// because it is this store's first payment.
		assertEquals(1, UnityHost.unity().size());
		JSONObject owned = reply();
		assertEquals(1, owned.getInt("result"));
		assertEquals("gem", owned.getString("product"));
		assertEquals("GPA.1", owned.getString("txid"));

		// A new BillingStore has its own key pair, so this key does not verify the first store's
		// signatures, and Setup replies -1003.
		setup(new BillingStore(app).publicKey());
		assertEquals(-1003, reply().getInt("errorCode"));
	}

	@Test
	public void purchaseRepliesTheErrorUnlessPaidAndVerified() throws Exception
	{
		setup(store.publicKey());
		call(IAP, "payForProduct", "gold", "order-1");
		assertEquals(googleIAP.RC_REQUEST, shadowOf(game.get()).getNextStartedActivityForResult().requestCode);
		// Cancelling the screen replies -1005, and since pay() never ran, the store owns nothing.
		shadowOf(game.get()).callOnActivityResult(googleIAP.RC_REQUEST, Activity.RESULT_CANCELED, null);
		assertEquals(-1005, reply().getInt("errorCode"));
		assertFalse(store.owns("gold"));

		call(IAP, "payForProduct", "gem", "order-2");
		// pay() makes gem owned, but its signature is swapped for another base64 string, so
		// verification fails with -1003.
		Intent forged = store.pay().putExtra("INAPP_DATA_SIGNATURE", "Zm9yZ2Vk");
		shadowOf(game.get()).callOnActivityResult(googleIAP.RC_REQUEST, Activity.RESULT_OK, forged);
		assertEquals(-1003, reply().getInt("errorCode"));

		call(IAP, "payForProduct", "gold", "order-3");
		Intent paid = store.pay();
		shadowOf(game.get()).callOnActivityResult(googleIAP.RC_REQUEST, Activity.RESULT_OK, paid);
		JSONObject purchase = reply();
		assertEquals(1, purchase.getInt("result"));
		assertEquals("gold", purchase.getString("product"));
		// The txid is GPA.2 because the forged gem payment was this store's order 1.
		assertEquals("GPA.2", purchase.getString("txid"));
		assertEquals(paid.getStringExtra("INAPP_DATA_SIGNATURE"), purchase.getString("signature"));
		// The payload given to payForProduct comes back inside the signed purchase data, under
		// "object".
		assertEquals("order-3", new JSONObject(purchase.getString("object")).getString("developerPayload"));
	}

	@Test
	public void consumeEndsAnOwnedProductAndRefusesOneNotOwned() throws Exception
	{
		own("gold");
		setup(store.publicKey());
		assertEquals(true, call(IAP, "consumeForPrudct", "gold"));
		// consumeForPrudct answers true at once, and the store is only checked after settle(). A
		// second consume then answers false because gold is no longer owned.
		settle();
		assertFalse(store.owns("gold"));
		assertEquals(false, call(IAP, "consumeForPrudct", "gold"));
	}

	@Test
	public void productDetailGivesIdTitleAndPriceOrResultZero() throws Exception
	{
		setup(store.publicKey());
		assertEquals("{\"result\":1,\"id\":\"gem\",\"title\":\"Gem pack\",\"price\":\"$4.99\"}", call(IAP, "getPrudctDetail", "gem"));
		assertEquals("{\"result\":0}", call(IAP, "getPrudctDetail", "ruby"));
	}

	@Test
	public void destroyDisposesTheBillingSoPurchasesAnswer998() throws Exception
	{
		setup(store.publicKey());
		game.pause().stop().destroy();
		// Destroying the activity leaves one unbound service connection, and a purchase made after
		// that replies 998.
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
		call(IAP, "payForProduct", "gold", "");
		assertEquals(998, reply().getInt("errorCode"));
	}
}
