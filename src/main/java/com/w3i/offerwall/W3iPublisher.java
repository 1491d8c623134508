package com.w3i.offerwall;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.w3i.advertiser.NetworkConnectionManager;
import com.w3i.common.Log;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;
import com.w3i.offerwall.communication.ServerRequestManager;
import com.w3i.offerwall.dialogs.CustomAlertDialog;
import com.w3i.offerwall.listeners.OnDialogButtonClick;
import com.w3i.offerwall.listeners.ResponseListener;
import com.w3i.offerwall.manager.ActivityManager;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.JsonParserFactory;
import com.w3i.offerwall.manager.ManagementService;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SessionManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;
import com.w3i.offerwall.ui.ThemeManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is the SDK's representation of the publisher. It exposes several functions
 * that are used to initialize, configure, and modulate the functionality of the SDK.
 * 
 */
public class W3iPublisher {

    /**
     * Constructor.
     * 
     * @param context A {@link Context} object.
     * @param inputs {@link ApplicationInputs}
     */
    public W3iPublisher(Context context, ApplicationInputs inputs) {
        // This constructor passes false for willCallCreateSession, so it creates no session and
        // the caller must call createSession() itself.
        if (inputs == null) {
            Log.e("Inputs cannot be null in W3iPublisher.intialize().");
            throw new IllegalArgumentException("Inputs cannot be null in W3iPublisher.intialize().");
        }
        initialize(context, inputs.getAppId(), inputs.getApplicationName(), inputs.getPackageName(), inputs.getPublisherUserId(), false);
    }
    
    /**
     * Constructor
     * 
     * @param context A {@link Context}.
     * @param appId Id of the application.
     * @param publisherUserId Id that uniquely identifies the current user.
     */
    public W3iPublisher(Context context, int appId, String applicationName, String packageName, String publisherUserId) {
        // This constructor creates a session as soon as the inputs are stored.
        initialize(context, appId, applicationName, packageName, publisherUserId, true);
    }
    
    /**
     * All checks run before anything is stored, so a rejected call leaves the shared data from an
     * earlier instance unchanged. A null name or user id becomes an empty string, appId must be
     * above zero, and the package name must not be blank.
     */
    private void initialize(Context context, int appId, String applicationName, String packageName, String publisherUserId, boolean willCallCreateSession) {
        if (context == null) {
            Log.e("Context cannot be null in W3iPublisher.intialize().");
            throw new IllegalArgumentException("Context cannot be null in W3iPublisher.intialize().");
        }
        if (applicationName == null)
            applicationName = "";
        if (publisherUserId == null)
            publisherUserId = "";
        if (appId <= 0) {
            String err = appId + " is not a valid application id.";
            Log.e(err);
            throw new IllegalArgumentException(err);
        }
        if (packageName == null || packageName.trim().equals("")) {
            String err = "Package name cannot be empty or null.";
            Log.e(err);
            throw new IllegalArgumentException(err);
        }
        // The application context is stored rather than the one passed in, so the static shared
        // data does not hold on to an Activity.
        PublisherSharedDataManager.setContext(context.getApplicationContext());
        PublisherSharedDataManager.setAppId(appId);
        PublisherSharedDataManager.setApplicationName(applicationName);
        PublisherSharedDataManager.setPublisherUserId(publisherUserId);
        PublisherSharedDataManager.setPackageName(packageName);
        // The session is only created after every shared value has been set.
        if (willCallCreateSession) {
            createSession();
        }
    }
    
    /**
     * This method allows the publisher to override the default theme assets
     * and set their own assets.
     * 
     * @return View manager that contains methods for overriding text files and images.
     */
    public ThemeManager getThemeManager() {
        return ThemeManager.getInstance();
    }
    
    /**
     * This method enables or disables logging for the SDK.
     * 
     * @param isEnabled true if logging is enabled, false if not.
     */
    public void enableLogging(boolean isEnabled) {
        Log.enableLogging(isEnabled);
    }
    
    /**
     * This method instructs the OfferWall activity to show itself.
     */
    public void showOfferWall() {
        Log.d("SDK version: " + Version.getSdkVersion());
        Log.d("Sub Id: " + Version.getBugfixId());
        // Failures are logged and swallowed, so the caller gets no signal when the wall does not
        // open.
        try {
            Context context = PublisherSharedDataManager.getContext();
            // This uses the context stored at construction, so a W3iPublisher constructor must
            // have run first.
            new ActivityManager().startOfferwallActivity(context);
            Log.d("In W3iPublisher: Showing OfferWall");
        } catch (Exception e) {
            Log.e("There was an unexpected exception while showing the OfferWall.");
            e.printStackTrace();
        }
    }
    
    /**
     * This method releases the managers.
     */
    public void release() {
        try {
            ManagementService.getInstance().release();
        } catch (Exception e) {
            Log.d("W3iPublisher: Exception caught while releasing the managers");
            e.printStackTrace();
        }
        
    }

    /**
     * This method instructs the SDK to show a "Rate My App" dialog.
     * 
     * @param inputs {@link DialogInputs} holding the currency name, the currency amount and the dialog's icon.
     * @param clickListener Listener notified whether the user performed the action.
     */
    public void rateMyApp(Activity context, DialogInputs inputs, W3iClickListener clickListener) {
        // The package name comes from the shared data set at construction. A blank name, or a null
        // inputs, throws inside this try and is only logged, so no dialog appears.
        try {
            final String packageName = PublisherSharedDataManager.getPackageName();
            final String applicationName = PublisherSharedDataManager.getApplicationName();
            if (packageName == null || packageName.trim().equals(""))
                throw new NullPointerException("Package name cannot be empty or null in dialog inputs.");
            
            // Both names fall back only when the name is null. A non-null name, including an empty
            // one, is used as given in the title and in the message.
            String currencyTitleName = (inputs.getCurrencyName() == null) ? "Currency" : inputs.getCurrencyName();
            String currencyLCName = (inputs.getCurrencyName() == null) ? "currency" : inputs.getCurrencyName();
            String titleMessage = "Earn FREE " + currencyTitleName;
            String appTitle = (applicationName == null || applicationName.trim().equals("")) ? "this app" : applicationName;
            // An amount of 0 prints "free". For example, amount 50 with the name "Gems" ends the
            // message with "earn 50 Gems.". Any other amount, including a negative one, is printed
            // as is.
            String userMessage = "If you like " + appTitle + ", please rate it and earn " + ((inputs.getCurrencyAmount() == 0) ? "free" : inputs.getCurrencyAmount()) + " " + currencyLCName + ".";
            showRateUpgradeDialog(context, inputs.getIcon(), packageName, titleMessage, userMessage, clickListener);
        } catch (Exception e) {
            Log.d("W3iPublisher: Exception caught in rateMyApp()");
            e.printStackTrace();
        }
    }
    
    /**
     * This method instructs the SDK to show a "Update My App" dialog.
     * 
     * @param inputs {@link DialogInputs} holding the currency name, the currency amount and the dialog's icon.
     * @param clickListener Listener notified whether the user performed the action.
     */
    public void upgradeMyApp(Activity context, DialogInputs inputs, W3iClickListener clickListener) {
        // This builds the same title and fallbacks as rateMyApp; only the message text differs.
        try {
            final String packageName = PublisherSharedDataManager.getPackageName();
            final String applicationName = PublisherSharedDataManager.getApplicationName();
            if (packageName == null || packageName.trim().equals(""))
                throw new NullPointerException("Package name cannot be empty or null in dialog inputs.");
            
            String currencyTitleName = (inputs.getCurrencyName() == null) ? "Currency" : inputs.getCurrencyName();
            String currencyLCName = (inputs.getCurrencyName() == null) ? "currency" : inputs.getCurrencyName();
            String titleMessage = "Earn FREE " + currencyTitleName;
            String appTitle = ((applicationName == null || applicationName.trim().equals("")) ? "this app" : applicationName);
            // An amount of 0 prints "free"; any other amount is printed as is, followed by the
            // currency name.
            String userMessage = "Enable automatic updating of " + appTitle + " at Android Market and earn " + ((inputs.getCurrencyAmount() == 0) ? "free" : inputs.getCurrencyAmount()) + " " + currencyLCName + ".";
            showRateUpgradeDialog(context, inputs.getIcon(), packageName, titleMessage, userMessage, clickListener);
        } catch (Exception e) {
            Log.d("W3iPublisher: Exception caught in upgradeMyApp()");
            e.printStackTrace();
        }
    }

    /**
     * The dialog is only built when the device is connected. When it is offline, nothing is shown
     * and the listener is never called.
     */
    private static void showRateUpgradeDialog(Activity context, Drawable icon, final String packageName, String titleMessage, String userMessage, final W3iClickListener clickListener) {
        try {
            if (NetworkConnectionManager.getInstance(context).isConnected()) {
                CustomAlertDialog cad = new CustomAlertDialog(context, titleMessage, userMessage,
                        "Cancel", "Ok", icon,
                        new OnDialogButtonClick() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                try {
                                    switch (which) {
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        Intent rateMyAppIntent = new Intent(
                                                Intent.ACTION_VIEW);
                                        rateMyAppIntent.setData(Uri.parse("market://details?id="
                                                + packageName));
                                        // FLAG_ACTIVITY_NEW_TASK starts the store in its own task.
                                        rateMyAppIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        context.startActivity(rateMyAppIntent);
                                        if (clickListener != null) clickListener.onClick(true);
                                        dialog.dismiss();
                                        break;
                                    }
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The listener is optional; a null listener only skips the
                                        // callback.
                                        if (clickListener != null) clickListener.onClick(false);
                                        dialog.dismiss();
                                        break;
                                    }
                                } catch (Exception e) {
                                    Log.d("W3iPublisher: Exception caught in showRateUpgradeDialog() custom dialog listener.");
                                    e.printStackTrace();
                                }

                            }

                        });
                cad.show();

            }
        } catch (Exception e) {
            Log.d("W3iPublisher: Exception caught in showRateUpgradeDialog()");
            e.printStackTrace();
        }
        
    }
    
    /**
     * This method instructs the SDK to request the featured offer if the device is connected.
     * @param context Activity calling this method.
     */
    public void showFeaturedOffer(Activity context) {
        // Nothing is requested when the device is offline. Errors are logged with their message
        // only.
        try {
            if (NetworkConnectionManager.getInstance(context).isConnected()) {
                ServerRequestManager.getInstance().getFeaturedOffer(context);
            }
        } catch (Exception e) {
            Log.e("There was a problem calling GetFeaturedOffer: " + e);
        }
    }

    /**
     * This method instructs the SDK to begin the redeem currency process and
     * display the appropriate system dialogs, with messages shown.
     * 
     * @param currencyListener Class that implements {@link W3iListener} and will handle
     * the currency redemption events passed along by the SDK.
     */
    public void redeemCurrency(Activity context,
            W3iListener currencyListener) {
        redeemCurrency(context, currencyListener, true);
    }
    
    /**
     * This method returns the available balances for a user without showing
     * any dialogs or prompts to the user.
     * 
     * @param context Activity calling this method.
     * @param listener Class that implements {@link ResponseListener} and will handle
     * the response events passed along by the SDK.
     */
    public void getAvailableBalances(Context context, ResponseListener listener) {
        // The server is contacted only when no redeem response is cached. When one is cached, the
        // listener is told true at once and no request is made; transferBalances() must then run
        // to clear the cache.
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        String redeemResponse = sp.loadRedeemBalance();
        RedeemDeviceBalanceResponseData rdbr = JsonParserFactory.getRedeemDeviceBalance(redeemResponse);
        if (rdbr == null) { //There is no old response
            Log.d("W3iPublisher.getAvailableBalances(): There are no stored balances. Running GetDeviceBalance call");
            ServerRequestManager.getInstance().getDeviceBalanceAndCache(context, listener);
        } else {
            if (listener != null) listener.onComplete(true);
            Log.e("W3iPublisher.getAvailableBalances() -> There are balances already available. Please call W3iPublisher.transferBalances().");
        }
    }
    
    /**
     * This method transfers available balances to library user that were created
     * by calling W3iPublisher.getAvailableBalances().
     * 
     * @param context Activity calling this method.
     * @param showDialog - Boolean value as to whether to show the messages for the redeem response.
     * @return List of {@link Balance} that tells the user which balances were available to be redeemed.
     */
    public List<Balance> transferBalances(Context context, boolean showDialog) {
        // The result is never null: it is an empty list when either cached response is missing or
        // it holds no balances.
        List<Balance> balances = new ArrayList<Balance>();
        SharedPreferenceManager sp = new SharedPreferenceManager(context);
        String getDeviceBalanceResponse = sp.loadBalances();
        String redeemResponse = sp.loadRedeemBalance();
        GetDeviceBalanceResponseData gdbr = JsonParserFactory.getAvailableDeviceBalance(getDeviceBalanceResponse);
        RedeemDeviceBalanceResponseData rdbr = JsonParserFactory.getRedeemDeviceBalance(redeemResponse);
        if (rdbr == null || gdbr == null) { //There are no balances
            Log.d("W3iPublisher.trasferBalance: There are no balances to redeemed");
        } else {
            if (gdbr.getBalances() != null && gdbr.getBalances().size() > 0){ //There are balances
                Log.d("W3iPublisher.trasferBalance: There are balances to be redeemed");
                balances = gdbr.getBalances();
                if (showDialog) {
                    // The messages dialog appears only when there are balances to return.
                    DialogManager.getInstance().showMessagesDialog(context, rdbr.getMessages(), rdbr.getViolations());
                }
            } else {
                Log.d("W3iPublisher.trasferBalance: There are no balances to redeemed");
            }
        }
        // Both caches are cleared on every path, so a second call returns an empty list until
        // getAvailableBalances() fetches again.
        sp = new SharedPreferenceManager(context);
        sp.storeRedeemBalance(null);
        sp.storeBalances(null);
        return balances;
    }
    
    /**
     * This method instructs the SDK to begin the redeem currency process and
     * display the appropriate system dialogs.
     * 
     * @param currencyListener Class that implements {@link W3iListener} and will handle
     * the currency redemption events passed along by the SDK.
     * @param showMessages Boolean. Will show currency update and violation messages on user dialog if true, will not if false.
     */
    public void redeemCurrency(Activity context,
            W3iListener currencyListener,
            boolean showMessages) {
        try {
            NetworkConnectionManager.getInstance(context);
            // The listener is stored in the shared data before the request is sent.
            PublisherSharedDataManager.setCurrencyListener(currencyListener);
            ServerRequestManager.getInstance().getDeviceBalance(context, currencyListener, showMessages);
        } catch (Exception e) {
            Log.d("W3iPublisher: Exception caught in redeemCurrency()");
            e.printStackTrace();
        }
    }
    
    /**
     * This method instructs the SDK to create a new session.
     */
    public void createSession() {
        try {
            SessionManager.createSession();
        } catch (Exception e) {
            Log.d("W3iPublisher: Exception caught in createSession()");
            e.printStackTrace();
        }
    }
    
    /**
     * This method instructs the SDK to terminate the current session.
     */
    public void endSession() {
        try {
            SessionManager.endSession();
        } catch (Exception e) {
            Log.d("W3iPublisher: Exception caught in endSession()");
            e.printStackTrace();
        }
    }
    
    /**
     * This method instructs the SDK to retrieve the featured offer and cache
     * it for future use.  The featured offer will not be shown when the backend
     * returns it.  The {@link ResponseListener} will be fired when the initial call
     * to the backend is returned with success or an error.
     * 
     * @param listener ResponseListener to be fired when the backend returns.
     */
    public void getAndCacheFeaturedOffer(Context context, ResponseListener listener) {
        // The listener is set and the dialog is turned off before the request, so the response is
        // cached instead of shown.
        PublisherSharedDataManager.setFeaturedAlertListener(listener);
        PublisherSharedDataManager.setShowFeaturedOfferDialog(false);
        ServerRequestManager.getInstance().getFeaturedOffer(context);
    }

    /**
     * This method instructs the SDK to show the previously cached featured
     * offer.  If the featured offer was not previously cached, the method will do
     * nothing.
     */
    public void showCachedFeaturedOffer(Context context) {
        // When nothing has been cached, this does nothing.
        GetFeaturedOfferResponseData featuredOffer = PublisherSharedDataManager.getFeaturedOffer();
        if (featuredOffer != null) {
            DialogManager.getInstance().showFeaturedOfferDialog(context, featuredOffer);
        }
    }
    
}
