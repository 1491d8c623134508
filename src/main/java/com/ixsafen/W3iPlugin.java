/*
 * Connects Unity calls to the W3i offer-wall and advertiser SDKs and sends results back to the
 * "W3iAndroidManager" game object through UnityPlayer.UnitySendMessage, which is found by
 * reflection. The constructor looks up the UnityPlayer class, its currentActivity field and its
 * UnitySendMessage method. If a lookup fails, the remaining fields stay null, so getActivity falls
 * back to _activity and UnitySendMessage only logs. init must run first: on the UI thread it
 * creates _connect and w3iInstance, and the other public methods do nothing while the object they
 * need is still null. Results reach Unity as "1"/"0" flags, or as JSON arrays of balances from
 * transferBalances and the onRedeem listener.
 */
package com.ixsafen;

import android.app.Activity;
import android.util.Log;

import com.w3i.advertiser.W3iConnect;
import com.w3i.offerwall.DialogInputs;
import com.w3i.offerwall.W3iClickListener;
import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iPublisher;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.listeners.ResponseListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W3iPlugin implements W3iCurrencyListener, W3iClickListener
{
	/**
	 * Created on the first call to instance(); the constructor is also public, so other instances
	 * with their own null SDK fields can exist.
	 */
	private static W3iPlugin _instance;
	/**
	 * Used by getActivity when currentActivity can't be read, so outside Unity it must be set
	 * before init or any other call.
	 */
	public Activity _activity;
	
	/**
	 * Stays null until the runnable posted by init has run; every offer method checks it before
	 * use.
	 */
	private W3iPublisher w3iInstance;
	private W3iConnect _connect;
	private Class<?> _unityPlayerClass;
	private Field _unityPlayerActivityField;
	private Method _unitySendMessageMethod;
	
	
	/**
	 * returns our singleton for talking to the plugin
	 * @return
	 */
	public static W3iPlugin instance()
	{
		if( _instance == null )
			_instance = new W3iPlugin();
		
		return _instance;
	}
	
	
	// grab the UnityPlayer reflection info upon construction
	public W3iPlugin()
	{
		// Each lookup depends on the one before it. For example, ClassNotFoundException leaves all
		// three fields null, so getActivity returns _activity and UnitySendMessage only writes to
		// the log.
		try
		{
			_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
			_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
	    	_unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
		}
		catch( ClassNotFoundException e )
		{
			Log.i( "Prime31", "could not find UnityPlayer class: " + e.getMessage() );
		}
		catch( NoSuchFieldException e )
		{
			Log.i( "Prime31", "could not find currentActivity field: " + e.getMessage() );
		}
		catch( Exception e )
		{
			Log.i( "Prime31", "unkown exception occurred locating UnityPlayer.currentActivity: " + e.getMessage() );
		}
	}
	
	
	/**
	 * returns the current unity activity. If the plugin is running in Unity it will first try to get the
	 * current activity by using the UnityPlayer. If that fails it will use the _activity field that must
	 * be set manually. If this class is in a generic Android app _activity must be set manually.
	 * @return
	 */
	private Activity getActivity()
	{
		if( _unityPlayerActivityField != null )
		{
			try
			{
				// currentActivity is static, so Field.get ignores its argument. Any exception
				// falls through to the manually set _activity.
				return (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
			}
			catch( Exception e )
			{
				Log.i( "Prime31", "error getting currentActivity: " + e.getMessage() );
			}
		}
		
		
		return _activity;
	}
	
	
	/**
	 * send a Unity message back to UnitySendMesssage. If _activity is set manually the message
	 * logged with Log.i will not actually do anything unless you tied it to something yourself
	 * @param gameObject
	 * @param method
	 * @param parameter
	 */
	private void UnitySendMessage( String gameObject, String method, String parameter )
	{
		// we could not find UnitySendMessage of we were not running in Unity. You must set _activity manually
		// to handle message from the plugin if that is the case
		if( _unitySendMessageMethod != null )
		{
			try
			{
				// UnitySendMessage is static, hence the null receiver. An exception thrown inside
				// Unity arrives wrapped in InvocationTargetException and is only logged.
				_unitySendMessageMethod.invoke( null, gameObject, method, parameter );
			}
			catch( IllegalArgumentException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( IllegalAccessException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( InvocationTargetException e )
			{
				Log.i( "Prime31", "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			Log.i( "Prime31", "UnitySendMessage: " + gameObject + ", " + method + ", " + parameter );
		}
	}
	
	
	public void init( final int appId, final String publisherId, final String appDisplayName, final String appPackageName, final boolean enableLogging )
	{
		// Setup happens asynchronously. A call made just after init may still find w3iInstance and
		// _connect null and return without effect.
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				_connect = new W3iConnect( getActivity() );
				// Reports the launch to the advertiser SDK under appId before the publisher object
				// is created.
				_connect.appWasRun( appId );
				
				w3iInstance = new W3iPublisher( getActivity(), appId, appDisplayName, appPackageName, publisherId );
				w3iInstance.enableLogging( enableLogging );
			}
		});
	}
	
	
	public void cacheFeaturedOffer()
	{
		// The check runs on the caller's thread before posting. A call made before init's runnable
		// has run is dropped, and no featuredOfferDidLoad message is sent.
		if( w3iInstance != null )
		{
			getActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					w3iInstance.getAndCacheFeaturedOffer( getActivity(), new ResponseListener()
		            {
		                @Override
		                public void onComplete( boolean didLoad )
		                {
		                	// Unity receives "1" when the offer loaded and "0" otherwise.
		                	UnitySendMessage( "W3iAndroidManager", "featuredOfferDidLoad", didLoad ? "1" : "0" );
		                }
		            } );
				}
				});
		}
	}
	

	public void showFeaturedOffer()
	{
		if( w3iInstance != null )
		{
			getActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					w3iInstance.showCachedFeaturedOffer( getActivity() );
				}
				});	
		}				
	}
	

	public void cacheAvailableBalances()
	{
		if( w3iInstance != null )
		{
			getActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					w3iInstance.getAvailableBalances( getActivity(), new ResponseListener()
			        {
			            @Override
			            public void onComplete( boolean didLoad )
			            {
			            	// The same "1"/"0" encoding as featuredOfferDidLoad.
			            	UnitySendMessage( "W3iAndroidManager", "balancesDidLoad", didLoad ? "1" : "0" );
			            }
			        } );
				}
				});	
		}		
	}
	

	public void transferBalances( final boolean showDialog )
	{
		if( w3iInstance != null )
		{
			getActivity().runOnUiThread( new Runnable()
			{
				@Override
				public void run()
				{
					// transferBalances returns its list directly, so the JSON is built and sent on
					// the UI thread.
					List<Balance> balances = w3iInstance.transferBalances( getActivity(), showDialog );
					
					// A null list and an empty list both send an empty string, so Unity must treat
					// "" as no balances, not "[]".
					if( balances != null && balances.size() > 0 )
			        {
			        	// build a JSON array with the amount, displayName, externalCurrencyId and id for each balance and send it back to Unity
			        	JSONArray json = new JSONArray();
			        	for( Balance b : balances )
				        {
				            try
				            {
				            	JSONObject jsonObject = new JSONObject();
				                jsonObject.put( "amount", b.getAmount() );
				                jsonObject.put( "displayName", b.getDisplayName() );
				                jsonObject.put( "externalCurrencyId", b.getExternalCurrencyId() );
				                // Each balance becomes an object with amount, displayName,
				                // externalCurrencyId and id. A balance whose put throws is
				                // skipped, and the rest are still sent.
				                jsonObject.put( "id", b.getId() );
				                
				                json.put( jsonObject );
				            }
				            catch( JSONException e )
				            {
				                Log.i( "Prime31", "failed to create JSONObject from balance: " + e.getMessage() );
				            }
				        }

			        	UnitySendMessage( "W3iAndroidManager", "onTransferBalances", json.toString() );
			        }
			        else
			        	UnitySendMessage( "W3iAndroidManager", "onTransferBalances", "" );
				}
				});	
		}
	}
	
	
	public void redeemCurrency()
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Unlike the featured-offer methods, this check runs inside the runnable on the UI
				// thread. So it sees the instance if init's runnable was queued earlier from the
				// same thread.
				if( w3iInstance != null )
					w3iInstance.redeemCurrency( getActivity(), W3iPlugin.this );
			}
			});
	}
	

	public void showOfferWall()
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				if( w3iInstance != null )
					w3iInstance.showOfferWall();
			}
			});
	}
	

	public void upgradeMyApp( final String currencyName, final int currencyAmount )
	{
		// The inputs are built on the caller's thread and captured by the runnable. Only the
		// currency name and amount are set.
		final DialogInputs inputs = new DialogInputs();
        inputs.setCurrencyName( currencyName );
        inputs.setCurrencyAmount( currencyAmount );
        
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Passing this as the click listener routes the user's response to onClick.
				if( w3iInstance != null )
		            w3iInstance.upgradeMyApp( getActivity(), inputs, W3iPlugin.this );
			}
			});
	}
	

	public void rateMyApp( final String currencyName, final int currencyAmount )
	{
		final DialogInputs inputs = new DialogInputs();
        inputs.setCurrencyName( currencyName );
        inputs.setCurrencyAmount( currencyAmount );
        
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				if( w3iInstance != null )
		            w3iInstance.rateMyApp( getActivity(), inputs, W3iPlugin.this );
			}
			});
	}
	
	
	public void actionTaken( final int actionId )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// _connect is also created by init, so this is dropped until init's runnable has
				// run.
				if( _connect != null )
					_connect.actionTaken( actionId );
			}
			});
	}
	
	
	////////// - W3iCurrencyListener implementation
	
	@Override
    public void onRedeem( List<Balance> balances )
    {
		JSONArray json = new JSONArray();
    	// There is no empty check here, unlike transferBalances, so an empty list is sent as "[]".
    	for( Balance b : balances )
        {
            try
            {
            	JSONObject jsonObject = new JSONObject();
                jsonObject.put( "amount", b.getAmount() );
                jsonObject.put( "displayName", b.getDisplayName() );
                jsonObject.put( "externalCurrencyId", b.getExternalCurrencyId() );
                jsonObject.put( "id", b.getId() );
                
                json.put( jsonObject );
            }
            catch( JSONException e )
            {
                Log.i( "Prime31", "failed to create JSONObject from balance: " + e.getMessage() );
            }
        }

    	// Uses the same JSON shape as onTransferBalances, so Unity can parse both with one
    	// routine.
    	UnitySendMessage( "W3iAndroidManager", "onRedeem", json.toString() );
    }


	////////// - W3iClickListener implementation
	@Override
	public void onClick( boolean userPerformedAction )
	{
		// Unity receives "1" if the user performed the action and "0" otherwise.
		UnitySendMessage( "W3iAndroidManager", "userPerformedAction", userPerformedAction ? "1" : "0" );
	}
}
