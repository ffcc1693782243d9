package com.renlalia.googleplus;

import static com.renlalia.UnityHost.addAccount;
import static com.renlalia.UnityHost.call;
import static com.renlalia.UnityHost.lastMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.plus.PlusShare;
import com.renlalia.UnityHost;
import com.unity3d.player.UnityPlayer;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowConnectivityManager;

/** GooglePlusPlugin as Unity calls it, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlusPluginTest
{
	static final String G = GooglePlusPlugin.class.getName();
	static final String ME = "{\"id\":\"100\",\"displayName\":\"Me\",\"isPlusUser\":true,\"image\":\"me.png\"}";
	/**
	 * Of these three people only Ann has both an id and a displayName, and the friend-list test
	 * expects only her in the reply, so the other two are left out of it.
	 */
	static final String VISIBLE = "[{\"id\":\"200\",\"displayName\":\"Ann\",\"isPlusUser\":true,\"image\":\"ann.png\"},"
			+ "{\"displayName\":\"No id\",\"image\":\"x.png\"},{\"id\":\"300\",\"image\":\"y.png\"}]";
	static final String SIGNED_IN = "Social\tOnLogin\t{\"result\":1,\"id\":\"100\",\"email\":\"me@example.com\"}";
	ShadowActivity screens;

	@Before
	public void startGame() throws Exception
	{
		screens = shadowOf(UnityHost.launch(null).get());
		call(G, "InitGoogle", "Social");
	}

	void signIn() throws Exception
	{
		addAccount("me@example.com", ME, VISIBLE);
		call(G, "Login", "OnLogin");
	}

	@Test
	public void loginRepliesIdAndEmail() throws Exception
	{
		signIn();
		assertEquals(List.of(SIGNED_IN), UnityHost.unity());
	}

	@Test
	public void loginFailsWhenSignInIsDeclinedOrOfflineAndCanBeRetried() throws Exception
	{
		// With no account, connect fails with SIGN_IN_REQUIRED and the account picker as its
		// resolution, and the plugin starts that picker under request code 2000.
		call(G, "Login", "OnLogin");
		assertEquals(2000, screens.getNextStartedActivityForResult().requestCode);
		screens.callOnActivityResult(2000, Activity.RESULT_CANCELED, null);
		assertEquals("Social\tOnLogin\t{\"result\":0,\"code\":0,\"msg\":1}", lastMessage());

		call(G, "Login", "OnLogin");
		assertEquals(2000, screens.getNextStartedActivityForResult().requestCode);
		// The account is added before the OK result, so the connect that follows the picker finds
		// it and replies as a plain sign-in.
		addAccount("me@example.com", ME, VISIBLE);
		screens.callOnActivityResult(2000, Activity.RESULT_OK, null);
		assertEquals(SIGNED_IN, lastMessage());

		call(G, "Logout");
		ConnectivityManager connectivity = UnityPlayer.currentActivity.getSystemService(ConnectivityManager.class);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(connectivity);
		net.setActiveNetworkInfo(null);
		call(G, "Login", "OnLogin");
		assertEquals("Social\tOnLogin\t{\"result\":0,\"code\":7,\"msg\":\"ConnectionResult{statusCode=7, resolution=null}\"}", lastMessage());
		net.setActiveNetworkInfo(online);
		call(G, "Login", "OnLogin");
		assertEquals(SIGNED_IN, lastMessage());
	}

	@Test
	public void logoutAndDisconnectSignOutAndDisconnectReplies() throws Exception
	{
		signIn();
		assertEquals(true, call(G, "IsAuthenticated"));
		call(G, "Logout");
		assertEquals(false, call(G, "IsAuthenticated"));
		call(G, "Login", "OnLogin");
		call(G, "disconnect", "OnDisconnect");
		assertEquals("Social\tOnDisconnect\t{\"result\":1}", lastMessage());
		assertEquals(false, call(G, "IsAuthenticated"));
		call(G, "disconnect", "OnDisconnect");
		assertEquals("Social\tOnDisconnect\t{\"result\":0}", lastMessage());
	}

	@Test
	public void localUserIsTheSignedInPersonOrFail() throws Exception
	{
		call(G, "localUser", "OnMe");
		assertEquals("Social\tOnMe\t{\"result\":0,\"code\":0,\"msg\":\"\"}", lastMessage());
		signIn();
		call(G, "localUser", "OnMe");
		assertEquals("Social\tOnMe\t{\"result\":1,\"localUser\":{\"id\":\"100\",\"displayName\":\"Me\",\"isPlusUser\":true,"
				+ "\"image\":{\"url\":\"me.png\"}}}", lastMessage());
	}

	@Test
	public void friendListHasTheVisiblePeopleWithIdAndName() throws Exception
	{
		signIn();
		call(G, "GetFriendList", "OnFriends");
		assertEquals("Social\tOnFriends\t{\"result\":1,\"friends\":[{\"id\":\"200\",\"displayName\":\"Ann\",\"isPlusUser\":true,"
				+ "\"image\":{\"url\":\"ann.png\"}}]}", lastMessage());
	}

	@Test
	public void sharePostGoesToKnownFriendsAndRepliesItsResult() throws Exception
	{
		signIn();
		// The friend list is loaded first. Of the ids sent, only 200 is in that list, and only 200
		// reaches the share intent's recipients.
		call(G, "GetFriendList", "OnFriends");
		call(G, "FriendsSharePost", "OnShare", "{\"friends\":[\"200\",\"999\"],\"text\":\"Join me\",\"url\":\"https://example.com/game\"}");
		ShadowActivity.IntentForResult share = screens.getNextStartedActivityForResult();
		assertEquals(2001, share.requestCode);
		assertEquals("Join me", share.intent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("https://example.com/game", share.intent.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL).toString());
		assertEquals(List.of("200"), share.intent.getStringArrayListExtra(PlusShare.EXTRA_RECIPIENT_IDS));
		screens.callOnActivityResult(2001, Activity.RESULT_OK, null);
		assertEquals("Social\tOnShare\t{\"result\":1}", lastMessage());
	}
}
