/*
 * Bridges a Unity game to the offer wall publisher: each entry point casts its Context to an
 * Activity, stores it, and posts the matching W3iPublisher call onto that activity's UI thread.
 * Results go back as string messages through Unity's UnitySendMessage, which is found by
 * reflection, to the W3iHandler or W3iAndroidManager objects. Booleans are sent as "1" or "0" and
 * balance lists as JSON arrays. init must run first, since every posted task throws
 * IllegalArgumentException while myInstance is null. The shared singleton is also the currency and
 * click listener handed to the publisher, so those callbacks forward to Unity too.
 */
package com.w3i.offerwall;

import android.app.Activity;
import android.content.Context;

import com.w3i.common.Log;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.listeners.ResponseListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class W3iPublisherUnity implements W3iCurrencyListener, W3iClickListener{

	/**
	 * Set only by init; the posted tasks read it through the static instance, not through this
	 * object.
	 */
	public W3iPublisher myInstance;
	private static W3iPublisherUnity instance;
	private Class playerClass;
	/**
	 * Static UnityPlayer.UnitySendMessage(String, String, String) found by reflection; when it
	 * stays null, outgoing messages are only logged.
	 */
	private Method messageMethod;
	/**
	 * Last Activity passed to any entry point; later calls overwrite it, and the posted tasks read
	 * it when they run, not when they are posted.
	 */
	private Activity activity;
	/**
	 * Result of the latest transfer, kept after the call returns.
	 */
	public List<Balance> balance;

	public W3iPublisherUnity() {

		try {
			// A failed lookup leaves messageMethod null instead of throwing, so the bridge still
			// works when the Unity player class is absent.
			playerClass = Class.forName("com.unity3d.player.UnityPlayer");
			messageMethod = playerClass.getMethod("UnitySendMessage", String.class, String.class, String.class);
		} catch (Exception e) {
			Log.i("W3i - unable to find current activity: " + e.getMessage());
		}

	}
	
	public void init(Context context, int appId, String appName, String packName, String pubName) {
		
		activity = (Activity) context;
		// The five-argument constructor rejects an app id of zero or less and an empty package
		// name with IllegalArgumentException, and stores the values in PublisherSharedDataManager
		// before the session task is posted.
		myInstance = new W3iPublisher(context, appId, appName, packName, pubName);
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				myInstance.createSession();
			}	
		});
	}

	/**
	 * Lazily creates the shared object on first call; the posted tasks pass this object to
	 * W3iPublisher as its listener.
	 */
	public static W3iPublisherUnity getInstance() {
		if (instance == null) {
			instance = new W3iPublisherUnity();
		}
		return instance;
		
	}

	public void redeemCurrency(Context context, boolean show) {
		
		activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to redeemCurrency()");
				}
				// The singleton is passed as the W3iListener, so redeemed balances come back
				// through onRedeem.
				instance.myInstance.redeemCurrency(activity, instance, show);
			}	
		});
	}

	
	public void showOfferWall(Context context) {
		
		activity = (Activity) context;

		activity.runOnUiThread(new Runnable() {
			public void run() {				
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to showOfferWall()");
				}
				instance.myInstance.showOfferWall();
			}	
		});
	}
	
	public void getFeaturedOffer(Context context) {
		
		activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to getFeaturedOffer()");
				}
				// Caches the offer without showing it; W3iHandler.featuredOfferLoaded gets "1" on
				// success or "0" on failure, and showFeaturedOffer later displays the cached
				// offer.
				instance.myInstance.getAndCacheFeaturedOffer(activity, new ResponseListener(){
					@Override
					public void onComplete(boolean load) {
						String message;
						if(load) {
							message = "1";
						}
						else {
							message = "0";
						}
						UnitySendMessage("W3iHandler", "featuredOfferLoaded", message);
					}
				});
			}	
		});
	}
	
	public void showFeaturedOffer(Context context) {
		
		activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to showFeaturedOffer()");
				}
				instance.myInstance.showCachedFeaturedOffer(activity);
			}	
		});
	}
	
	public void upgradeApp(Context context, String name, int amount) {
		
		// Inputs are built on the calling thread with no icon set; an amount of zero makes the
		// dialog text say "free" instead of a number.
		DialogInputs input = new DialogInputs();
		input.setCurrencyName(name);
		input.setCurrencyAmount(amount);
		activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to upgradeApp()");
				}
				instance.myInstance.upgradeMyApp(activity, input, instance);
			}	
		});
	}
	
	public void rateApp(Context context, String name, int amount) {
		
		DialogInputs input = new DialogInputs();
		input.setCurrencyName(name);
		input.setCurrencyAmount(amount);
		activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to rateApp()");
				}
				instance.myInstance.rateMyApp(activity, input, instance);
			}	
		});
	}
	
	public void checkBalances(Context context) {
		activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to checkBalances()");
				}
				// If a redeem response is already stored, the listener fires true at once with no
				// server call; otherwise the device balance request reports through the same
				// listener. Either way W3iHandler.balanceReturned gets "1" or "0".
				instance.myInstance.getAvailableBalances(activity, new ResponseListener() {
					@Override
					public void onComplete(boolean load) {
						
						String message;
						if(load) {
							message = "1";
						}
						else {
							message = "0";
						}
						
						UnitySendMessage("W3iHandler", "balanceReturned", message);
						
					}
				});
			}	
		});
	}
	
	
	public void transferBalances(Context context, boolean show) {
		
		activity = (Activity) context;
		
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to transferBalances()");
				}
				
				// transferBalances clears both stored responses after reading them, so the
				// balances from one checkBalances are handed over once.
				balance = instance.myInstance.transferBalances(activity, show);
				
				// An empty string, not "[]", tells Unity there was nothing to transfer; a balance
				// that fails to serialize is skipped rather than sent.
				if(balance == null || balance.size() <= 0) {
					
					instance.UnitySendMessage("W3iAndroidManager", "onTransferBalances", "");
					
				}
				else {
					
					JSONArray myArray = new JSONArray();
					
					for(Balance b : balance) {
						JSONObject myObject;
						try {

							 myObject = new JSONObject();
							 
							 myObject.put("amount", b.getAmount());
							 myObject.put("displayName", b.getDisplayName());
							 myObject.put("externalCurrencyId", b.getExternalCurrencyId());
							 myObject.put("id", b.getId());
							 
							 myArray.put(myObject);
							 
						} catch (JSONException e) {
							
							Log.i("Failed to create JSON object from balance:" + e.getMessage());

						}
					}	
					
					instance.UnitySendMessage("W3iAndroidManager", "onTransferBalances", myArray.toString());	
		
				}
			}	
		});
	}
	
	public List<Balance> transferBalancesAndReturn(Context context, boolean show) {
		activity= (Activity) context;
		FutureTask<List<Balance>> task = new FutureTask<List<Balance>>(new Callable<List<Balance>>() {
			public List<Balance> call() {
				if(myInstance == null) {
					Log.e("Instance cannot be null");
					throw new IllegalArgumentException("Instance was null when attempting to transferBalances()");
				}				
				balance = instance.myInstance.transferBalances(activity, show);
				return balance;
			}	
		});
		activity.runOnUiThread(task);
		
		// Waits for the posted transfer, so the caller gets this call's balances whichever thread
		// it is on; a failure there, such as the null check's, is thrown back to the caller.
		try {
			return task.get();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller's thread and returns null instead of a
			// list.
			Thread.currentThread().interrupt();
			return null;
		} catch (ExecutionException e) {
			// Unwraps the task's failure so an IllegalArgumentException from the null check
			// reaches the caller unchanged; checked causes are wrapped in a RuntimeException.
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		}
	}

	/**
	 * Static reflective call, hence the null receiver: c names the target game object, m its
	 * method and p the string argument. Invocation errors are logged and dropped.
	 */
	private void UnitySendMessage(String c, String m, String p) {
		if (messageMethod != null) {
			try {
				messageMethod.invoke(null, c, m, p);
			} catch (IllegalArgumentException e) {
				Log.i("W3i - Send Message could not find method" + e.getMessage());
			} catch (IllegalAccessException e) {
				Log.i("W3i - Send Message could not find method" + e.getMessage());
			} catch (InvocationTargetException e) {
				Log.i("W3i - Send Message could not find method" + e.getMessage());
			}
		} else {
			Log.i("W3i - UnitySendMessage: " + c + "," + m + "," + p + ",");
		}
	}

	/**
	 * Currency callback from redeemCurrency; sends the balances to W3iAndroidManager.onRedeem as a
	 * JSON array of objects with amount, displayName, externalCurrencyId and id.
	 */
	@Override
	public void onRedeem(List<Balance> balances) {
		JSONArray myArray = new JSONArray();
		
		for(Balance b : balances)
		{
			JSONObject myObject;
			try {

				 myObject = new JSONObject();
				 
				 myObject.put("amount", b.getAmount());
				 myObject.put("displayName", b.getDisplayName());
				 myObject.put("externalCurrencyId", b.getExternalCurrencyId());
				 myObject.put("id", b.getId());
				 
				 myArray.put(myObject);
				 
				 
			} catch (JSONException e) {
				Log.i("Failed to create JSON object from Balance:" + e.getMessage());
			}
		}				
		UnitySendMessage("W3iAndroidManager", "onRedeem", myArray.toString());
	}

	/**
	 * Click callback from the rate and upgrade dialogs. W3iPublisher reports true after opening
	 * the market page from the negative button and false for the positive one, and these are sent
	 * on as "1" or "0".
	 */
	@Override
	public void onClick(boolean performedAction) {
		
		String message;
		if(performedAction) {
			message = "1";
		}
		else {
			message = "0";
		}
		UnitySendMessage("W3iAndroidManager", "userPerformedAction", message);
	}

}
