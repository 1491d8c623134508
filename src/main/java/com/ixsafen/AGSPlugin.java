package com.ixsafen;

import android.app.Activity;
import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.ErrorCode;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.LoadIconResponse;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetLeaderboardsResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.Leaderboard;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.api.overlay.PopUpLocation;
import com.amazon.ags.api.whispersync.RevertMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileCallback;
import com.amazon.ags.api.whispersync.SynchronizeMultiFileProgressRequest;
import com.amazon.ags.constants.IconSize;
import com.amazon.ags.constants.LeaderboardFilter;
import com.amazon.ags.constants.whispersync.ConflictStrategy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges the Amazon GameCircle client to Unity. Every result is sent to the Unity object
 * "AmazonGameServicesManager" as a method name plus one string. This instance is also handed to
 * whispersync requests as their sync callback, revert callback and file filter.
 */
public class AGSPlugin implements SynchronizeMultiFileCallback, RevertMultiFileCallback, FilenameFilter
{
	private static String TAG = "Prime31";
	public static Activity _activity;
	private static AGSPlugin _instance;
	/**
	 * These reflection handles are static and filled once, on the first instance() call. They stay
	 * null when UnityPlayer is not present.
	 */
	private static Field _unityPlayerActivityField;
	private static Class<?> _unityPlayerClass;
	private static Method _unitySendMessageMethod;
	private boolean _shouldAutoUnpackSyncedData = true;
	private String _filenameFilterExtension = "";
	public String packageName;
	
	
	/**
	 * returns our singleton for talking to the plugin
	 * will try to get the current activity using UnityPlayer class by hand first but will then look for a manually
	 * set _activity if that fails
	 * @return
	 */
	public static AGSPlugin instance()
	{
		// The reflection lookup runs before the instance is created. Its failures are only logged,
		// so the plugin is still built outside Unity. Outside Unity, _activity must be set before
		// this first call, because packageName is read from getActivity().
		if( _instance == null )
		{
			// get all our reflection info
			try
			{
				_unityPlayerClass = Class.forName( "com.unity3d.player.UnityPlayer" );
				// If currentActivity is missing, the method lookup below is skipped too, so
				// messages also fall back to logging.
				_unityPlayerActivityField = _unityPlayerClass.getField( "currentActivity" );
		    	_unitySendMessageMethod = _unityPlayerClass.getMethod( "UnitySendMessage", String.class, String.class, String.class );
			}
			catch( ClassNotFoundException e )
			{
				Log.i( TAG, "could not find UnityPlayer class: " + e.getMessage() );
			}
			catch( NoSuchFieldException e )
			{
				Log.i( TAG, "could not find currentActivity field: " + e.getMessage() );
			}
			catch( Exception e )
			{
				Log.i( TAG, "unkown exception occurred locating getActivity(): " + e.getMessage() );
			}

			_instance = new AGSPlugin();
			_instance.packageName = AGSPlugin.getActivity().getPackageName();
		}
		
		return _instance;
	}
	
	
	/**
	 * if the UnityPlayer.currentActivity field was found the activity is fetched from it. Otherwise
	 * (or if reading it fails) the manually set _activity field is returned, so _activity must
	 * be set manually before using the plugin from a generic Activity
	 * @return
	 */
	private static Activity getActivity()
	{
		// Unity's currentActivity always wins when the field is found and readable. _activity is
		// only the fallback.
		if( _unityPlayerActivityField != null )
		{
			try
			{
				// currentActivity is static, so Field.get ignores the object passed in.
				return (Activity)_unityPlayerActivityField.get( _unityPlayerClass );
			}
			catch( Exception e )
			{
				Log.i( TAG, "error getting currentActivity: " + e.getMessage() );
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
				// UnitySendMessage is static, hence the null receiver. Failures are logged and
				// never reach the caller.
				_unitySendMessageMethod.invoke( null, gameObject, method, parameter );
			}
			catch( IllegalArgumentException e )
			{
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( IllegalAccessException e )
			{
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			}
			catch( InvocationTargetException e )
			{
				Log.i( TAG, "could not find UnitySendMessage method: " + e.getMessage() );
			}
		}
		else
		{
			// Without Unity, every message is only written to the log.
			Log.i( TAG, "UnitySendMessage: " + gameObject + ", " + method + ", " + parameter );
		}
	}
	
	
////////////////////////////////////////////////////////////////////////////////////////////////////
//   Init
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public void init( final boolean hasNoLocalGameProgress )
	{
		// ensure that init is called on the UI thread
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// Initialize the AmazonGamesClient
				AmazonGamesClient.initialize( getActivity(), new AmazonGamesCallback()
				{
		            // The parameter is the enum constant's name, so Unity receives the status as
		            // text.
		            @Override
		            public void onServiceNotReady( AmazonGamesStatus status )
		            {
		                // The AmazonGamesClient encountered an error during initialization
		            	UnitySendMessage( "AmazonGameServicesManager", "serviceNotReady", status.name() );
		            }
		 
		            @Override
		            public void onServiceReady()
		            {
		            	UnitySendMessage( "AmazonGameServicesManager", "serviceReady", "" );
		            	// When the caller reports no local progress, a sync starts as soon as the
		            	// service is ready. AUTO_RESOLVE_TO_CLOUD makes the cloud copy win any
		            	// conflict.
		            	if( hasNoLocalGameProgress )
		            		AGSPlugin.instance().whisperSyncSynchronize( ConflictStrategy.AUTO_RESOLVE_TO_CLOUD.name() );
		            }
		        }
		    );
			}
		});
	}
	
	
	/**
	 * Controls whether onNewGameData and onRevertedGameData unpack the data before notifying
	 * Unity. It defaults to true. When false, Unity must call unpackNewMultiFileGameData itself.
	 */
	public void setShouldAutoUnpackSyncedData( boolean shouldAutoUnpackSyncedData )
	{
		_shouldAutoUnpackSyncedData = shouldAutoUnpackSyncedData;
	}
	
	
////////////////////////////////////////////////////////////////////////////////////////////////////
//   Leaderboards
////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * submits a score to a leaderboard
	 * @param leaderboardId
	 * @param score
	 */
	public void submitScore( String leaderboardId, long score )
	{
		// Assumes init has run. The result comes back on the callback as submitScoreFailed with
		// the error text, or submitScoreSucceeded with an empty string.
		LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
		AGResponseHandle<SubmitScoreResponse> respHandle = leaderboard.submitScore( leaderboardId, score );
		respHandle.setCallback( new AGResponseCallback<SubmitScoreResponse>()
		{
			
			@Override
			public void onComplete( SubmitScoreResponse response ) 
			{
                if( response.isError() )
                    UnitySendMessage( "AmazonGameServicesManager", "submitScoreFailed", response.getError().toString() );
                else
                	UnitySendMessage( "AmazonGameServicesManager", "submitScoreSucceeded", "" );
				
			}
		});
	}
	
	
	/**
	 * shows the leaderboard overlay. This should be called from the main thread when only Unity is running. Only when there is
	 * a LocalView created should this method be called on another thread.
	 */
	public void showLeaderboardsOverlay()
	{
		// use the leaderboard client to show the overlay
		LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
		leaderboard.showLeaderboardsOverlay();
	}
	
	
	/**
	 * gets all the leaderboards and their details
	 */
	public void requestLeaderboards()
	{
		// request all the leaderboards
		LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
		AGResponseHandle<GetLeaderboardsResponse> respHandle = leaderboard.getLeaderboards();
		respHandle.setCallback( new AGResponseCallback<GetLeaderboardsResponse>()
		{
			@Override
			public void onComplete( GetLeaderboardsResponse response )
			{
				// Sends a JSON array of {"id","name"} objects, e.g. [{"id":"lb1","name":"Top"}].
				// An entry that fails to serialise is skipped. An empty list sends "[]".
				if( !response.isError() )
				{
					// build up a JSONArray representation of all the leaderboards and send the message to Unity
					JSONArray jsonArray = new JSONArray();
					List<Leaderboard> leaderboards = response.getLeaderboards();
		            for( Leaderboard l : leaderboards )
		            {
		            	JSONObject obj = new JSONObject();
		            	try
                        {
		            		obj.put( "id", l.getId() );
		            		obj.put( "name", l.getName() );
		            		jsonArray.put( obj );
                        }
                        catch( JSONException e )
                        {
                            Log.i( TAG, "error creating JSON for leaderboard: " + e.getMessage() );
                        }
		            }

                    UnitySendMessage( "AmazonGameServicesManager", "requestLeaderboardsSucceeded", jsonArray.toString() );
				}
				else
				{
					UnitySendMessage( "AmazonGameServicesManager", "requestLeaderboardsFailed", response.getError().toString() );
				}
			}
		});
	}
	
	
	/**
	 * gets the player's score
	 * @param leaderboardId
	 * @param scope
	 */
	public void requestLocalPlayerScore( String leaderboardId, int scope )
	{
		// convert the scope ordinal to a LeaderboardFilter
		LeaderboardFilter filter = LeaderboardFilter.fromOrdinal( scope );
		
		// request the score
		LeaderboardsClient leaderboard = AmazonGamesClient.getInstance().getLeaderboardsClient();
		// scope is a LeaderboardFilter ordinal, so the Unity-side values must follow the same
		// order as that enum.
		AGResponseHandle<GetPlayerScoreResponse> respHandle = leaderboard.getLocalPlayerScore( leaderboardId, filter );
		respHandle.setCallback( new AGResponseCallback<GetPlayerScoreResponse>()
		{
			@Override
			public void onComplete( GetPlayerScoreResponse response )
			{
                if( response.isError() )
                    UnitySendMessage( "AmazonGameServicesManager", "requestLocalPlayerScoreFailed", response.getError().toString() );
                else
                {
                	// rank and score joined with a "|||" separator
                	String res = String.valueOf( response.getRank() ) + "|||" + response.getScoreValue();
                	// Rank 3 with score 1500 is sent as "3|||1500", so Unity must split on "|||".
                	UnitySendMessage( "AmazonGameServicesManager", "requestLocalPlayerScoreSucceeded", res );
                }
				
			}
		});
	}
	
	
////////////////////////////////////////////////////////////////////////////////////////////////////
//   Achievements
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * updates an Achievement progress
	 * @param achievementId
	 * @param progress
	 * @param developerData
	 */
	public void updateAchievementProgress( String achievementId, float progress, String developerData )
	{
		AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
		// progress is passed through unchanged. The result is reported as updateAchievementFailed
		// or updateAchievementSucceeded.
		AGResponseHandle<UpdateProgressResponse> respHandle = acClient.updateProgress( achievementId, progress, developerData );
		respHandle.setCallback( new AGResponseCallback<UpdateProgressResponse>()
		{
			@Override
			public void onComplete( UpdateProgressResponse response )
			{			
                if( response.isError() )
                    UnitySendMessage( "AmazonGameServicesManager", "updateAchievementFailed", response.getError().toString() );
                else
                	UnitySendMessage( "AmazonGameServicesManager", "updateAchievementSucceeded", "" );
			}
		});
	}
	
	
	public void setPopUpLocation( String location )
	{
		// Enum valueOf is case-sensitive and throws IllegalArgumentException when the string
		// matches no PopUpLocation constant.
		AmazonGamesClient.getInstance().setPopUpLocation( PopUpLocation.valueOf( location ) );
	}
	
	
	/**
	 * shows the achievement overlay. This should be called from the main thread when only Unity is running. Only when there is
	 * a LocalView created should this method be called on another thread.
	 */
	public void showAchievementsOverlay()
	{
		AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
		acClient.showAchievementsOverlay();
	}
	
	
	/**
	 * loads the large icon for a given achievement
	 * @param achievementId
	 */
	public void loadIcon( final String achievementId )
	{
		// first pull the image locally
		AchievementsClient acClient = AmazonGamesClient.getInstance().getAchievementsClient();
		// The image bytes are written to the cache dir as "<achievementId>.png", replacing any
		// earlier file, and the full path is sent to Unity. If the write fails it is only logged,
		// so neither loadIconSucceeded nor loadIconFailed is sent.
		AGResponseHandle<LoadIconResponse> respHandle = acClient.loadIcon( achievementId, IconSize.LARGE, true );
		respHandle.setCallback( new AGResponseCallback<LoadIconResponse>()
		{
			@Override
			public void onComplete( LoadIconResponse result )
			{
				if( result.isError() )
                {
                	UnitySendMessage( "AmazonGameServicesManager", "loadIconFailed", result.getError().toString() );
                }
                else
                {
                	// store the bytes to a local file
                	try
                	{
                		String cacheDir = getActivity().getCacheDir().getAbsolutePath();
                		// For id "ach1" the path is "<cacheDir>/ach1.png".
                		String file = cacheDir + "/" + achievementId + ".png";
                		try( FileOutputStream fos = new FileOutputStream( file ) )
                		{
                			fos.write( result.getImage() );
                		}
                		UnitySendMessage( "AmazonGameServicesManager", "loadIconSucceeded", file );
                	}
                	catch( FileNotFoundException e )
                	{
                		Log.i( TAG, "error creating file: " + e.getMessage() );
                	}
                	catch( IOException e )
                	{
                		Log.i( TAG, "error writing file: " + e.getMessage() );
                	}
                }
				
			}
		
		});
	}
	
	
////////////////////////////////////////////////////////////////////////////////////////////////////
//   Whispersync
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * pushes any progress up to the server marked as needing to be saved, and also allows the caller
	 * to set the file filter files that have changed since the last call to synchronizeProgress will
	 * be uploaded
	 * @param description
	 * @param filenameExtensionFilter
	 * @param conflictStrategy
	 */
	public void whisperSyncSynchronizeProgress( final String description, final String filenameExtensionFilter, final String conflictStrategy )
	{
		// Set before the upload is posted, because accept() reads this field during the upload. It
		// stays in effect for later calls until replaced. An empty string accepts every file.
		_filenameFilterExtension = filenameExtensionFilter;
		
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// This instance is the callback, so the outcome arrives in the on* methods below.
				SynchronizeMultiFileProgressRequest request = new SynchronizeMultiFileProgressRequest( AGSPlugin.this );
				// The strategy name must exactly match a ConflictStrategy constant. Otherwise
				// valueOf throws on the UI thread, not to the caller.
				request.setConflictStrategy( ConflictStrategy.valueOf( conflictStrategy ) );
				request.setFilter( AGSPlugin.this );
				request.setDescription( description );
				AmazonGamesClient.getInstance().getWhisperSyncClient().synchronizeProgress( request );
			}
		});	
	}
	
	
	/**
	 * synchronizes game data with the server using the given conflict strategy
	 */
	public void whisperSyncSynchronize( final String conflictStrategy )
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				SynchronizeMultiFileProgressRequest request = new SynchronizeMultiFileProgressRequest( AGSPlugin.this );
				request.setConflictStrategy( ConflictStrategy.valueOf( conflictStrategy ) );
				// Unlike whisperSyncSynchronizeProgress, no description or file filter is set
				// here.
				AmazonGamesClient.getInstance().getWhisperSyncClient().synchronize( request );
			}
		});	
	}
	
	
	/**
	 * requests game state to be reverted to a previous version than the current one
	 */
	public void whisperSyncRequestRevert()
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				// The outcome arrives in onRevertFailure or onRevertedGameData.
				AmazonGamesClient.getInstance().getWhisperSyncClient().requestRevert( AGSPlugin.this );
			}
		});
	}
	
	
	/**
	 * Manual unpack for when auto unpacking is turned off. Errors are only logged and no message
	 * is sent to Unity.
	 */
	public void unpackNewMultiFileGameData()
	{
		getActivity().runOnUiThread( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					AmazonGamesClient.getInstance().getWhisperSyncClient().unpackNewMultiFileGameData();
				}
				catch( IOException e )
				{
					Log.i( TAG, "error unpacking new game data: " + e.getMessage() );
				}
			}
		});
	}
	

////////////////////////////////////////////////////////////////////////////////////////////////////
//   Whispersync - SynchronizeMultiFileCallback implementation
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onAlreadySynchronized()
	{
		UnitySendMessage( "AmazonGameServicesManager", "onAlreadySynchronized", "" );	
	}

	
	@Override
	public void onConflictDeferral()
	{
		UnitySendMessage( "AmazonGameServicesManager", "onConflictDeferral", "" );
	}

	
	@Override
	public void onGameUploadSuccess()
	{
		UnitySendMessage( "AmazonGameServicesManager", "onGameUploadSuccess", "" );
	}

	
	@Override
	public void onSynchronizeFailure( ErrorCode error )
	{
		UnitySendMessage( "AmazonGameServicesManager", "onSynchronizeFailure", error.toString() );
	}

	
	@Override
	public void onNewGameData()
	{
		// The data is unpacked before Unity is told, so with auto unpack on Unity sees the new
		// files. An unpack failure is only logged, and onNewGameData is still sent.
		if( _shouldAutoUnpackSyncedData )
		{
			try
			{
				Log.i( TAG, "auto unpacking new game data" );
				AmazonGamesClient.getInstance().getWhisperSyncClient().unpackNewMultiFileGameData();
			}
			catch( IOException e )
			{
				Log.i( TAG, "error unpacking new game data: " + e.getMessage() );
			}
		}
		
		UnitySendMessage( "AmazonGameServicesManager", "onNewGameData", "" );
	}

	
	@Override
	public void onPlayerCancelled()
	{
		UnitySendMessage( "AmazonGameServicesManager", "onPlayerCancelled", "" );	
	}

	
////////////////////////////////////////////////////////////////////////////////////////////////////
//   Whispersync - RevertMultiFileCallback implementation
////////////////////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onRevertFailure( ErrorCode error )
	{
		UnitySendMessage( "AmazonGameServicesManager", "onRevertFailure", error.toString() );
		
	}

	@Override
	public void onRevertedGameData()
	{
		// Reverted data is unpacked with the same call as new data. Failure is only logged before
		// onRevertedGameData is sent.
		if( _shouldAutoUnpackSyncedData )
		{
			try
			{
				Log.i( TAG, "auto unpacking reverted game data" );
				AmazonGamesClient.getInstance().getWhisperSyncClient().unpackNewMultiFileGameData();
			}
			catch( IOException e )
			{
				Log.i( TAG, "error unpacking new game data: " + e.getMessage() );
			}
		}
		
		UnitySendMessage( "AmazonGameServicesManager", "onRevertedGameData", "" );
	}


////////////////////////////////////////////////////////////////////////////////////////////////////
//   FilenameFilter
////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * when uploading new local game data this filter is called. Returning true will cause the file to
	 * be included in the package being uploaded while returning false will cause it to be excluded
	 */
	@Override
	public boolean accept( File dir, String filename )
	{
		// A plain case-sensitive suffix match. ".sav" accepts "slot1.sav" but not "slot1.SAV".
		if( _filenameFilterExtension.length() == 0 || filename.endsWith( _filenameFilterExtension ) )
			return true;
		return false;
	}

}
