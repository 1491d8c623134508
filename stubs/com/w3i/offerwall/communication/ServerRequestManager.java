/*
 * Stand-in for the offer-wall SDK's server: its data is the file <files dir>/w3i_server.json that
 * a try writes, {"balances":[{"id","amount","displayName","externalCurrencyId"}...],
 * "messages":[text...],"violations":[text...],"featuredOffer":{"title","description"}}, each part
 * optional (no file: nothing). A redeem takes the balances off the file. App runs and actions
 * taken are kept in appsRun and actionsTaken.
 */
package com.w3i.offerwall.communication;

import android.content.Context;

import com.w3i.offerwall.W3iCurrencyListener;
import com.w3i.offerwall.W3iCurrencyListenerV2;
import com.w3i.offerwall.W3iListener;
import com.w3i.offerwall.business.Balance;
import com.w3i.offerwall.business.GetDeviceBalanceResponseData;
import com.w3i.offerwall.business.GetFeaturedOfferResponseData;
import com.w3i.offerwall.business.RedeemDeviceBalanceResponseData;
import com.w3i.offerwall.listeners.ResponseListener;
import com.w3i.offerwall.manager.DialogManager;
import com.w3i.offerwall.manager.PublisherSharedDataManager;
import com.w3i.offerwall.manager.SharedPreferenceManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class ServerRequestManager {
	public static final String FILE = "w3i_server.json";
	private static ServerRequestManager instance;
	public final List<Integer> appsRun = new ArrayList<Integer>();
	public final List<Integer> actionsTaken = new ArrayList<Integer>();

	public static ServerRequestManager getInstance() {
		if (instance == null)
			instance = new ServerRequestManager();
		return instance;
	}

	private static JSONObject read(Context context) {
		try {
			File file = new File(context.getFilesDir(), FILE);
			return new JSONObject(file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "{}");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Takes the balances off the data file and answers them with its messages and violations. */
	private static JSONObject redeem(Context context) {
		try {
			JSONObject server = read(context);
			JSONObject response = new JSONObject().put("balances", server.remove("balances")).put("messages", server.opt("messages")).put("violations", server.opt("violations"));
			Files.write(new File(context.getFilesDir(), FILE).toPath(), server.toString().getBytes("UTF-8"));
			return response;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void getDeviceBalanceAndCache(Context context, ResponseListener listener) {
		JSONObject response = redeem(context);
		boolean hasBalances = new GetDeviceBalanceResponseData(response).getBalances().size() > 0;
		if (hasBalances) {
			SharedPreferenceManager sp = new SharedPreferenceManager(context);
			sp.storeBalances(response.toString());
			sp.storeRedeemBalance(response.toString());
		}
		if (listener != null) listener.onComplete(hasBalances);
	}

	public void getDeviceBalance(Context context, W3iListener listener, boolean showMessages) {
		JSONObject response = redeem(context);
		List<Balance> balances = new GetDeviceBalanceResponseData(response).getBalances();
		if (listener instanceof W3iCurrencyListenerV2)
			((W3iCurrencyListenerV2) listener).onRedeem(UUID.randomUUID().toString(), balances);
		if (listener instanceof W3iCurrencyListener)
			((W3iCurrencyListener) listener).onRedeem(balances);
		if (showMessages) {
			RedeemDeviceBalanceResponseData redeemed = new RedeemDeviceBalanceResponseData(response);
			DialogManager.getInstance().showMessagesDialog(context, redeemed.getMessages(), redeemed.getViolations());
		}
	}

	public void getFeaturedOffer(Context context) {
		JSONObject json = read(context).optJSONObject("featuredOffer");
		GetFeaturedOfferResponseData offer = json == null ? null : new GetFeaturedOfferResponseData(json);
		PublisherSharedDataManager.setFeaturedOffer(offer);
		ResponseListener listener = PublisherSharedDataManager.getFeaturedAlertListener();
		if (listener != null) listener.onComplete(offer != null);
		if (offer != null && PublisherSharedDataManager.isShowFeaturedOfferDialog())
			DialogManager.getInstance().showFeaturedOfferDialog(context, offer);
		// the listener and the cache-only flag hold for this one request
		PublisherSharedDataManager.setFeaturedAlertListener(null);
		PublisherSharedDataManager.setShowFeaturedOfferDialog(true);
	}
}
