/*
 * Runs an ad test screen: onCreate initializes the MobgiAd SDK, picks an opening promotion ad by a
 * weighted random draw over the GGConfig's init_gg weights, starts a background fetch of the
 * config, and preloads half (type 0) and full (type 1) promotion ads plus an ad list. Loaded ads
 * are appended to three lists, and the lookups return the newest entry of the matching list. The
 * fetched JSON updates the shared GGConfig from a worker thread, and the callback in onCreate also
 * stores it in preferences. Three buttons open the magic box dialog, log whether it may show, and
 * open the list dialog.
 */
package com.norvitro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mobgi.android.MobgiAd;
import com.mobgi.android.MobgiAdInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class TestAdActivty extends Activity {

    private static final String APPKEY = "YOUR_MOBGI_APP_KEY";
    private boolean isDebugMode = false;
    /**
     * Created with the activity, so it is bound to the main looper; runnables that the public
     * methods below post to it run on the main thread even when those methods are called from
     * elsewhere.
     */
    protected Handler mainThreadHandler = new Handler();

    /**
     * Shared config read by the draws and dialogs; built in onCreate from preferences and later
     * updated in place by the fetch callbacks on a worker thread.
     */
    GGConfig mMagicBox = null;

    /**
     * Half promotion ads (type 0). Each successful load appends, so the newest ad is the last
     * element.
     */
    private ArrayList<MobgiAdInfo> mHalfPromotionAdList = new ArrayList<MobgiAdInfo>();

    /**
     * Full promotion ads (any type other than 0), filled the same way.
     */
    private ArrayList<MobgiAdInfo> mFullPromotionAdList = new ArrayList<MobgiAdInfo>();

    /**
     * Ads from preloadListAd; each successful list load appends its whole batch, and entries from
     * earlier loads are kept.
     */
    private ArrayList<MobgiAdInfo> mListAdList = new ArrayList<MobgiAdInfo>();

    private static final String sMagicBoxUrl = "http://api.mobgi.com/adsconfig/gameconfig";
    private static String gameName = "NorviTro_China";

    /**
     * Last config JSON received from a fetch; empty until a fetch succeeds.
     */
    private String mMagicBoxString = "";

    public SharedPreferences preferences;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        MobgiAd.initialize(this, APPKEY, null);
        MobgiAd.setShowAdTimeout(10 * 1000);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // commit writes synchronously, so the value onResume logs is already stored.
        preferences.edit().putString("test", "ttt").commit();
        if (mMagicBox == null) {
            mMagicBox = new GGConfig(preferences);
        }

        // This draw runs before the fetch below can return, so it uses the weights the GGConfig
        // holds right after construction. A result of 1 shows a full ad, 2 a half ad, and any
        // other value shows none.
        int init_ad_type = displayInitAdType();
        if (init_ad_type == 1) {
            MobgiAd.activatePromotionAd(this, 1, "SMTW_INIT_F", null);
        } else if (init_ad_type == 2) {
            MobgiAd.activatePromotionAd(this, 0, "SMTW_INIT_H", null);
        }
        // These callbacks run on the worker thread started by requestMagicBox, not on the main
        // thread. A successful response is also stored in preferences under "tr_ggconfig".
        requestMagicBox(new HttpCallback() {

            @Override
            public void onSuccess(String string) {
                Log.d("test", "mMagicBoxString:" + string);
                mMagicBoxString = string;
                mMagicBox.updateWithJsonString(mMagicBoxString);

                preferences.edit().putString("tr_ggconfig", mMagicBoxString).commit();
            }

            @Override
            public void onFail() {
            }
        });

        // Starts the loads that fill the three lists; until their callbacks arrive, the lookups
        // and canDisplayMagicBox see empty lists.
        preloadPromotionAd(0);
        preloadPromotionAd(1);
        preloadListAd();

        findViewById(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMagicBoxView();
            }
        });
        findViewById(R.id.candisplay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("test", "displayMagicBox:" + canDisplayMagicBox());
            }
        });
        findViewById(R.id.adlist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreGame();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("===========", preferences.getString("test", "0"));
    }

    /**
     * Re-initializes the SDK with the given key and refetches the config, both on the main thread;
     * unlike the fetch in onCreate, this success callback does not store the JSON in preferences.
     */
    public void initMobgiAdSDK(final String key) {
        mainThreadHandler.post(new Runnable() {
            public void run() {
                MobgiAd.initialize(TestAdActivty.this, key, null);
                requestMagicBox(new HttpCallback() {
                    @Override
                    public void onSuccess(String string) {
                        Log.d("test", "mMagicBoxString:" + string);
                        mMagicBoxString = string;

                        mMagicBox.updateWithJsonString(mMagicBoxString);
                    }

                    @Override
                    public void onFail() {
                    }
                });
            }
        });
    }

    /**
     * Asks the SDK to preload one promotion ad; type 0 results go to the half list and every other
     * type to the full list, one entry per successful load. A failed load only logs.
     */
    public void preloadPromotionAd(final int type) {
        MobgiAd.preloadPromotionAd(this, type, "1",new MobgiAd.LoadAdCallback() {
            public void onAdLoadSuccess(MobgiAdInfo adInfo) {
                Log.d("test", "onAdLoadSuccess");
                if (type == 0) {
                    mHalfPromotionAdList.add(adInfo);
                } else {
                    mFullPromotionAdList.add(adInfo);
                }
            }

            public void onAdLoadFailed() {
                Log.d("test", "onAdLoadFailed type:" + type);
            }

        });
    }

    /**
     * Same routing as preloadPromotionAd, but posted to the main handler first and using
     * refreshPromotionAd; a failed load does nothing.
     */
    public void refreshPromotionAd(final int type) {
        mainThreadHandler.post(new Runnable() {
            public void run() {
                MobgiAd.refreshPromotionAd(TestAdActivty.this, type, "1",new MobgiAd.LoadAdCallback() {
                    public void onAdLoadSuccess(MobgiAdInfo adInfo) {

                        if (type == 0) {
                            mHalfPromotionAdList.add(adInfo);
                        } else {
                            mFullPromotionAdList.add(adInfo);
                        }
                    }

                    public void onAdLoadFailed() {
                    }
                });
            }
        });
    }

    /**
     * Appends the whole loaded batch to mListAdList; a failure only logs and leaves the list
     * unchanged.
     */
    public void preloadListAd() {
        MobgiAd.preloadListAd(this, new MobgiAd.LoadAdListCallback() {

            @Override
            public void onAdListLoadSuccess(ArrayList<MobgiAdInfo> arrayList) {
                Log.d("test", "onAdListLoadSuccess");
                mListAdList.addAll(arrayList);
            }

            @Override
            public void onAdListLoadFailed() {
                Log.d("test", "onAdLoadFailed");

            }

        });
    }

    /**
     * Picks the half list for type 0 and the full list for any other type, then returns its newest
     * ad as JSON, or an empty string when that list is empty. For example, after two full loads,
     * getPromotionInfo(1) returns the second ad.
     */
    public String getPromotionInfo(final int type) {
        ArrayList<MobgiAdInfo> promotionAdList;
        if (type == 0) {
            promotionAdList = mHalfPromotionAdList;
        } else {
            promotionAdList = mFullPromotionAdList;
        }
        return promotionAdList.size() > 0 ?
                promotionAdList.get(promotionAdList.size() - 1).toJSONString() : "";
    }

    /**
     * Same lookup as getPromotionInfo but returns the ad object, or null when the chosen list is
     * empty.
     */
    public MobgiAdInfo getPromotionInfoObject(final int type) {
        ArrayList<MobgiAdInfo> promotionAdList;
        if (type == 0) {
            promotionAdList = mHalfPromotionAdList;
        } else {
            promotionAdList = mFullPromotionAdList;
        }
        return promotionAdList.size() > 0 ?
                promotionAdList.get(promotionAdList.size() - 1) : null;
    }

    /**
     * Posts to the main thread, then calls onClick on the first ad in the chosen list whose id
     * equals promotionID; with no match nothing happens. Each entry's id must be non-null, since
     * equals is called on it.
     */
    public void promotionClicked(final int type, final String promotionID) {
        mainThreadHandler.post(new Runnable() {
            public void run() {
                ArrayList<MobgiAdInfo> promotionAdList;
                if (type == 0) {
                    promotionAdList = mHalfPromotionAdList;
                } else {
                    promotionAdList = mFullPromotionAdList;
                }
                for (MobgiAdInfo info : promotionAdList) {
                    if (info.id.equals(promotionID)) {

                        info.onClick();
                        break;
                    }
                }
            }
        });
    }


    /**
     * Adds each init_gg weight to a running total and returns the first index whose total reaches
     * the random value in [0, 1). With weights {0.2, 0.5, 0.3} and ran = 0.6, the totals are 0.2
     * then 0.7, so it returns 1. If ran exceeds the sum of all weights, or there is no config, it
     * returns 0.
     */
    public int displayInitAdType() {
        if (mMagicBox != null) {
            float ran = (float) Math.random();
            float probability = 0.0f;
            for (int i = 0; i < mMagicBox.init_gg.length; i++) {
                probability += mMagicBox.init_gg[i];

                Log.d("test", "AdType ran:" + ran);
                Log.d("test", "AdType probability:" + probability);

                if (ran <= probability) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * isLuck(0.5f) passes for draws 0 to 49, so 1 and 0 each come back with chance one half.
     */
    public int displayAdType() {
        return isLuck(0.5f) ? 1 : 0;
    }

    /**
     * Opens the dialog with the newest full promotion ad, which may be null, plus the list ads and
     * the config; it does not call canDisplayMagicBox first.
     */
    public void showMagicBoxView() {
        MobgiAdInfo adInfo = getPromotionInfoObject(1);
        MagicBoxDialog magicBoxDialog = new MagicBoxDialog(this, adInfo, mListAdList, mMagicBox);
        magicBoxDialog.show();
    }

    private void giveATry() {
        if (isLuck(mMagicBox.successful)) {

        } else {
            float adTypeChance = mMagicBox.ad_type[0];

            isLuck(adTypeChance);
        }
    }

    /**
     * Returns false when there is no config, no full promotion or an empty list. Otherwise it is a
     * random draw using mMagicBox.enable.
     */
    public boolean canDisplayMagicBox() {
        if (mMagicBox == null || getPromotionInfoObject(1) == null || mListAdList.size() == 0) {
            Log.d("test", "null magicBox :" + (mMagicBox == null));
            Log.d("test", "null info :" + (getPromotionInfoObject(1) == null));
            Log.d("test", "null list  :" + (mListAdList.size()));
            return false;
        } else {
            return isLuck(mMagicBox.enable);
        }
    }

    /**
     * nextInt(100) yields 0..99, and the result is true when that value is below 100 * chance. A
     * chance of 1.0 therefore always passes, and 0 never does.
     */
    public static boolean isLuck(float chance) {
        // With chance 0.25 the bound is 25, so draws 0 to 24 pass: 25 of the 100 outcomes.
        int i = new Random().nextInt(100);

        return i < 100 * chance;
    }

    interface HttpCallback {
        public void onSuccess(String string);

        public void onFail();
    }

    /**
     * Runs the fetch on a new thread and reports through cb from that thread. An exception from
     * execute returns without calling either callback; an empty or null body calls onFail;
     * otherwise onSuccess receives the body.
     */
    private static void requestMagicBox(final HttpCallback cb) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                DefaultHttpClient httpclient = new DefaultHttpClient();

                String channelId = "";
                // Joins each parameter name with its value in the same order as the query; the
                // result of signedParams on this string is appended to the query.
                String signString = "appkey" + APPKEY + "channel_id" + channelId;

                String url = sMagicBoxUrl + "?appkey=" + APPKEY + "&channel_id=" + channelId + "&" + SkyNetBaseUnityActivty.signedParams(signString);
                Log.d("test", url);
                HttpGet httpget = new HttpGet(url);

                HttpResponse response;
                try {
                    response = httpclient.execute(httpget);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if (response != null) {
                    HttpEntity entity = response.getEntity();
                    String rs = retrieveInputStream(entity);
                    if (cb != null) {
                        if (TextUtils.isEmpty(rs)) {
                            cb.onFail();
                        } else {
                            cb.onSuccess(rs);
                        }
                    }
                } else {
                    if (cb != null) {
                        cb.onFail();
                    }
                }

            }

        }).start();
    }

    /**
     * Reads the entity content in 1024-byte chunks into memory and returns it decoded with the
     * platform default charset, or null when there is no content stream or reading throws. For a
     * 2500-byte body the reads return 1024, 1024 and 452 bytes, then -1 ends the loop.
     */
    protected static String retrieveInputStream(HttpEntity httpEntity) {
        InputStream isInputStream = null;
        ByteArrayOutputStream baos = null;

        String result = null;
        boolean closeBaos = false;


        try {
            isInputStream = httpEntity.getContent();
            if (null == isInputStream) {
                return null;
            }

            baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int r = 0;
            do {
                r = isInputStream.read(buffer);
                if (r > 0) {
                    baos.write(buffer, 0, r);
                }
            }
            while (r > 0);
            return baos.toString();
        } catch (Exception e) {
            closeBaos = true;
        } finally {

            // The input stream is closed here in every case, including after the return inside
            // try; the buffer is closed only after a failure.
            if (closeBaos && baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
            if (isInputStream != null) {
                try {
                    isInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Shows the list dialog with whatever list ads have loaded so far, which may be none.
     */
    public void showMoreGame() {
        ListAdDialog listDialog = new ListAdDialog(this, mListAdList);
        listDialog.show();


    }

    public void showAdList() {
        showMoreGame();
    }
}
