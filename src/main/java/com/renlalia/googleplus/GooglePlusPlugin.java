/*
 * Bridges a Unity game to the Google Plus sign-in, people and share APIs of Google Play services
 * through one shared instance. InitGoogle stores the Unity object name and builds the
 * GoogleApiClient. Login, GetFriendList and FriendsSharePost each store the Unity method name for
 * their reply, then start a connection, a people load or a share activity. The replies come back
 * through the connection callbacks, onResult and handleActivityResult, which the
 * CallbackEventManager registration feeds with activity results. Each reply is a JSON string with
 * a "result" of SUCCESS or FAIL, sent through UnitySendMessage. mPersons is filled by onResult, so
 * a friend list must be loaded before FriendsSharePost can address any recipient.
 */
package com.renlalia.googleplus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.renlalia.crazydragon.CallbackEvent;
import com.renlalia.crazydragon.CallbackEventManager;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class GooglePlusPlugin implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>
{
	public static final String TAG = "Google+";
	/**
	 * Request codes let handleActivityResult tell a share activity from a sign-in resolution when
	 * the activity result comes back.
	 */
	private static final int REQUEST_CODE_RECIPIENTS_POST = 2001;
	private static final int REQUEST_CODE_RESOLVE_ERR = 2000;
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 2002;
	/**
	 * Integer values written to the "result" field of every JSON reply sent to Unity.
	 */
	private static final int SUCCESS = 1;
	private static final int FAIL = 0;
	
	/**
	 * Requested by InitGoogle next to the two Plus scopes, so granting sign-in also grants read
	 * access to contacts.
	 */
	public Scope CONTACTS_READONLY = new Scope("https://www.googleapis.com/auth/contacts.readonly");
	
	private GoogleApiClient mPlusClient 				= null;
	/**
	 * True from Login until that sign-in ends. It gates whether connection failures start a
	 * resolution and whether Login is ignored.
	 */
	private boolean	    mSignInClicked 					= false;
	/**
	 * Keyed by Plus person id. Each value is a share recipient built by PlusShare.createPerson,
	 * and the map is rebuilt on every successful friend load.
	 */
	private HashMap<String, Person> mPersons			= new HashMap<String, Person>();
	
	/**
	 * Cached signed-in user. onConnected only fetches it while it is null, and Logout and
	 * disconnect reset it.
	 */
	private Person mCurrentPerson						= null;
	/**
	 * Unity object name set by InitGoogle. The three function names below hold one pending reply
	 * target each, so a second call before the first reply overwrites the target.
	 */
	String mSendObject;
	String mLoginResultFunction;
	String mFriendsResultFunction;
	String mShareResultFunction;
	
	/**
	 * Created eagerly when the class loads, so the constructor's callback registration happens for
	 * this instance.
	 */
	private static GooglePlusPlugin mInstance = new GooglePlusPlugin();
	
	public static GooglePlusPlugin Instance() {return mInstance;}
	
	GooglePlusPlugin()
	{
		CallbackEventManager.Instance().register(new CallbackEvent()
		{
			
			@Override
			public void onDestroy() 
			{
				
			}
			
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) 
			{
				// Routes every forwarded activity result through the singleton. The
				// handled/not-handled boolean is discarded here.
				GooglePlusPlugin.Instance().handleActivityResult(requestCode, resultCode, data);
			}
		});
	}
	
	@Override
	public void onConnected(Bundle connectionHint) 
	{
		Log.i(TAG, "-> GooglePlusPlugin::onConnected" );
		// Clearing the flag ends the pending sign-in, so the next Login call is accepted.
		mSignInClicked = false;
		try {
			// The cached person is reused when present, so a reconnect after Login without Logout
			// reports the earlier id.
			if( mCurrentPerson == null)
				mCurrentPerson = Plus.PeopleApi.getCurrentPerson(mPlusClient);
			// The account name is sent to Unity under the "email" key.
			String email = Plus.AccountApi.getAccountName(mPlusClient);
			JSONObject result = new JSONObject();
			
			if(mCurrentPerson == null )
			{
				result.put("result", FAIL);
				result.put("msg", "current person data null!");
			}
			else
			{

				result.put("result", SUCCESS);
				result.put("id", mCurrentPerson.getId());
				result.put("email", email);
			}
			
			// Sent whether or not person data was found, so the login function always receives
			// this reply after a connect.
			UnityPlayer.UnitySendMessage(mSendObject, mLoginResultFunction, result.toString());
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionSuspended(int state) 
	{
		Log.i(TAG, "-> GooglePlusPlugin::onConnectionSuspended()" );
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
		Log.i(TAG, "-> GooglePlusPlugin::onConnectionFailed(), " + result.toString() );
		
        // A resolution is started only after Login set mSignInClicked. A failure with no
        // resolution ends that sign-in with a FAIL login reply; outside a sign-in it is only
        // logged. If the resolution intent cannot be sent, connecting is simply retried.
        if (mSignInClicked && result.hasResolution()) 
        {
            	try 
        		{
                	// Opens the resolution UI. Its outcome returns through handleActivityResult
                	// with REQUEST_CODE_RESOLVE_ERR, which reconnects or reports FAIL.
                	result.startResolutionForResult(UnityPlayer.currentActivity, REQUEST_CODE_RESOLVE_ERR);
        		} 
                catch (IntentSender.SendIntentException e) 
        		{
                	mPlusClient.connect();
        		}
        }
        else if (mSignInClicked)
        {
        	mSignInClicked = false;
        	try
        	{
        		JSONObject reply = new JSONObject();
        		reply.put("result", FAIL);
        		reply.put("code", result.getErrorCode());
        		reply.put("msg", result.toString());
        		UnityPlayer.UnitySendMessage(mSendObject, mLoginResultFunction, reply.toString());
        	}
        	catch (JSONException e)
        	{
        		e.printStackTrace();
        	}
        }
	}
	
	@Override
    public void onResult(People.LoadPeopleResult peopleData) 
	{
		Log.i(TAG, "-> GooglePlusPlugin::onResult()" );

        // Only CommonStatusCodes.SUCCESS counts as a loaded list. Any other status sends FAIL with
        // the status code and message.
        if (peopleData.getStatus().getStatusCode() == CommonStatusCodes.SUCCESS) 
        {
        	// Cleared before the rebuild, so ids from an earlier load cannot be used as share
        	// recipients. It stays cleared if building the JSON throws.
        	mPersons.clear();
            PersonBuffer personBuffer = peopleData.getPersonBuffer();
            try 
            {
            	JSONObject result = new JSONObject();
            	result.put("result", SUCCESS);
            	JSONArray friends = new JSONArray(); 
            	
            	int count = personBuffer.getCount();
                for (int i = 0; i < count; i++) 
                {
                	JSONObject friend = new JSONObject();
                    Person person = personBuffer.get(i);
                    // Entries without an id or display name are skipped. The later check therefore
                    // only turns an empty name into a single space, e.g. "" becomes " ".
                    if( person.getId() == null || person.getDisplayName() == null ) continue;
                    
                    String displayName = person.getDisplayName();
                    if(displayName == null || displayName.isEmpty())
                    	displayName = " ";
                    
                    friend.put("id", person.getId());
                    friend.put("displayName", displayName);
                    friend.put("isPlusUser", person.isPlusUser());
                    JSONObject image = new JSONObject();
                    // Assumes every person in the buffer has an image object.
                    image.put("url", person.getImage().getUrl());
                    friend.put("image", image);
                    friends.put(friend);
                    // Records the friend so FriendsSharePost can resolve this id into a recipient.
                    mPersons.put(person.getId(), PlusShare.createPerson(person.getId(), displayName));
                }
                result.put("friends", friends);
                UnityPlayer.UnitySendMessage(mSendObject, mFriendsResultFunction, result.toString());
            }
            catch (JSONException e) 
            {
            	e.printStackTrace();
			}
            finally
            {
            	// The buffer is released in the finally block, even when JSON building fails
            	// partway through.
            	personBuffer.release();
            }
        }
        else
        {
        	try
        	{
        		JSONObject result = new JSONObject();
            	result.put("result", FAIL);
            	result.put("code", peopleData.getStatus().getStatusCode());
            	result.put("msg", peopleData.getStatus().getStatusMessage());
            	UnityPlayer.UnitySendMessage(mSendObject, mFriendsResultFunction, result.toString());
        	}
        	catch (JSONException e) 
            {
            	e.printStackTrace();
			}
        }
    }
	
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.i(TAG, "-> GooglePlusPlugin::handleActivityResult()" );
		// Returns false when InitGoogle has not run, so no request code is claimed before a client
		// exists.
		if( mPlusClient != null )
		{
			if( requestCode == REQUEST_CODE_RESOLVE_ERR )
			{
				// On approval, reconnect retries the connection, and onConnected then sends the
				// login reply.
				if( resultCode == UnityPlayer.currentActivity.RESULT_OK)
				{
					if( !mPlusClient.isConnected() )
						mPlusClient.reconnect();
				}
				else
				{
					// 유저가 승인을 거부함.
					mSignInClicked = false;
				
					try
					{
						// Declined-resolution reply: result 0, code 0, msg 1.
						JSONObject result = new JSONObject();
						result.put("result", FAIL );
						result.put("code", FAIL);
						result.put("msg", SUCCESS);
						UnityPlayer.UnitySendMessage(mSendObject, mLoginResultFunction, result.toString());
					}
					catch (JSONException e) 
					{
						e.printStackTrace();
					}
				}
				return true;
			}
			if (requestCode == REQUEST_CODE_RECIPIENTS_POST) 
			{
				try
				{
					JSONObject result = new JSONObject();
					// Only RESULT_OK reports SUCCESS. A cancelled or failed share activity reports
					// FAIL to the share function.
					if( resultCode == UnityPlayer.currentActivity.RESULT_OK )
					{
						result.put("result", SUCCESS);
						
					}
					else
					{
						result.put("result", FAIL);
					}
					UnityPlayer.UnitySendMessage(mSendObject, mShareResultFunction, result.toString());
				} 
				catch (JSONException e) 
				{
					e.printStackTrace();
				}
				return true;
            }
		}
		// Reached for other request codes or with no client, telling the caller the result was not
		// handled here.
		return false;
	}
	
	
    public void InitGoogle(String sendObject)
    {
    	Log.i(TAG, "-> GooglePlusPlugin::InitGoogle()" );
    	mSendObject = sendObject;
    	// Must run before Login, Logout, localUser, GetFriendList or disconnect, which use
    	// mPlusClient without a null check. Callbacks for both success and failure go to this
    	// instance.
    	mPlusClient = new GoogleApiClient.Builder(UnityPlayer.currentActivity)
    		.addApi(Plus.API)
    		.addScope(Plus.SCOPE_PLUS_LOGIN)
    		.addScope(Plus.SCOPE_PLUS_PROFILE)
    		.addScope(CONTACTS_READONLY)
    		.addConnectionCallbacks(this)
    		.addOnConnectionFailedListener(this)
    		.build();
    	
    }
    
    public void Login(String resultFunction)
    {
    	Log.i(TAG, "-> GooglePlusPlugin::Login()" );
    	// Ignored while a sign-in is pending. The flag is cleared in onConnected, when the
    	// resolution is declined or when the connection fails with no resolution. An existing
    	// connection is dropped first, so onConnected fires again and the login function always
    	// gets a reply.
    	if(mSignInClicked == true ) return;

    	mLoginResultFunction 	= resultFunction;
    	mSignInClicked 			= true;
    	if(mPlusClient.isConnected())
    		mPlusClient.disconnect();
    	mPlusClient.connect();
    	
    }
    
    public void Logout()
    {
    	Log.i(TAG, "-> GooglePlusPlugin::Logout()" );
    	// The default account is cleared only while connected. The cached person is dropped in
    	// every case, so the next onConnected fetches it again.
    	if( mPlusClient.isConnected()  )
		{
			Plus.AccountApi.clearDefaultAccount(mPlusClient);
			mPlusClient.disconnect();
		}
		mCurrentPerson = null;
    }
    
    /**
     * The reply goes to resultFunction and carries SUCCESS only when the revoke succeeded.
     */
    public void disconnect( final String resultFunction )
    {
    	Log.i(TAG, "-> GooglePlusPlugin::disconnect()" );
    	// Runs without checking the connection. The Unity reply arrives asynchronously, while the
    	// cached person is cleared at once, before the callback fires.
    	Plus.AccountApi.clearDefaultAccount(mPlusClient);
    	Plus.AccountApi.revokeAccessAndDisconnect(mPlusClient)
        .setResultCallback(new ResultCallback<Status>() 
        	{
                @Override
                public void onResult(Status status) 
                {
                	try 
            		{
						JSONObject result = new JSONObject();
						// Any status code other than CommonStatusCodes.SUCCESS is reported as
						// FAIL.
						result.put("result", status.getStatusCode() == CommonStatusCodes.SUCCESS ? SUCCESS : FAIL );
						UnityPlayer.UnitySendMessage(mSendObject, resultFunction, result.toString());
					} 
            		catch (JSONException e) 
            		{
						e.printStackTrace();
					}
                }
            });
    	mCurrentPerson = null;
    }
    
    public void localUser( String resultFunction )
    {
    	Log.i(TAG, "-> GooglePlusPlugin::localUser()" );
    	// Always refetches, overwriting the cache. A null person gives result 0, code 0 and an
    	// empty msg.
    	mCurrentPerson = Plus.PeopleApi.getCurrentPerson(mPlusClient);
    	try 
    	{
    		JSONObject result = new JSONObject();
    		if( mCurrentPerson != null )
    		{
        		JSONObject localUser = new JSONObject();
        		localUser.put("id", 		mCurrentPerson.getId() );
        		localUser.put("displayName", mCurrentPerson.getDisplayName() );
        		localUser.put("isPlusUser", mCurrentPerson.isPlusUser() );
    
        		JSONObject image = new JSONObject();
        		image.put("url", 			mCurrentPerson.getImage().getUrl() );
        		localUser.put("image", 		image	);
        		result.put("result", 		SUCCESS );
        		result.put("localUser", 	localUser );
    		}
    		else
    		{
    			result.put("result", FAIL );
    			result.put("code", FAIL );
    			result.put("msg", "" );
    		}
    		UnityPlayer.UnitySendMessage(mSendObject, resultFunction, result.toString());
    	} 
    	catch (JSONException e) 
    	{
			e.printStackTrace();
		}
    }
    
    public boolean IsAuthenticated()
    {
    	// False before InitGoogle as well as while disconnected.
    	if( mPlusClient == null ) return false;
    	return mPlusClient.isConnected();
    }
    
    /**
     * Loads the visible people; onResult replies to the function name stored here.
     */
    public void GetFriendList(String resultFunction)
    {
    	Log.i(TAG, "-> GooglePlusPlugin::GetFriendList()" );
    	mFriendsResultFunction = resultFunction;
    	// A null page token loads the first page. The result is delivered to this class's
    	// onResult, which replies to mFriendsResultFunction.
    	Plus.PeopleApi.loadVisible(mPlusClient, null).setResultCallback(this);
    }
    
    public void FriendsSharePost(String resultFunction, String Value )
    {
    	Log.i(TAG, "-> GooglePlusPlugin::FriendsSharePost()" );
    	mShareResultFunction = resultFunction;
    	// Text and Url default to empty strings. If parsing throws partway through, the recipients
    	// and fields already read are kept and the share still launches.
    	ArrayList<Person> recipients 	= new ArrayList<Person>();
    	String Text = "";
		String Url = "";
		
    	try 
    	{
			JSONObject json = new JSONObject(Value);
			// A missing or JSON-null "friends" key gives no recipients. Ids absent from mPersons
			// are dropped, e.g. ["a","b"] with only "a" loaded yields one recipient.
			if( !json.isNull("friends") )
			{
				JSONArray friends = json.getJSONArray("friends");
				if(friends != null)
				{
					for ( int i = 0; i < friends.length(); ++i )
					{
						Person p = mPersons.get(friends.getString(i));
						if( p != null )
							recipients.add(p);
					}
				}
			}
			// getString throws when a key is missing, so a missing "text" also leaves Url empty.
			Text = json.getString("text");
			Url = json.getString("url");
		} 
    	catch (JSONException e) 
    	{
			e.printStackTrace();
		}
		
		
		// mCurrentPerson is passed as the sharing user. The activity result returns with
		// REQUEST_CODE_RECIPIENTS_POST and is reported to mShareResultFunction.
		Intent shareIntent = new PlusShare.Builder(UnityPlayer.currentActivity)
			.setType("text/plain")
			.setText(Text)
			.setContentUrl(Uri.parse(Url))
			.setRecipients(mCurrentPerson, recipients)
			.getIntent();
		UnityPlayer.currentActivity.startActivityForResult(shareIntent, REQUEST_CODE_RECIPIENTS_POST);
    }
    
}
