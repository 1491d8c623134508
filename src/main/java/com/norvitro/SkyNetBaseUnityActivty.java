/*
 * Acts as the Android host activity for a Unity game: public methods called from Unity drive the
 * Skynet SDK (login, redeem codes, purchases, sharing, leaderboards, exit) and the Mobgi ad SDK,
 * and results go back to the Unity object "SkyNetManager" through sendUnityMessage. Most entry
 * points post their work to mMainThreadHandler, so SDK calls run on the thread that built the
 * activity and not on the caller's thread. initSkyNetSDK must run first. Its completion callback
 * sets isSdkInitCompleted and, when ads are enabled, starts initMobgiAdSDK, which fills ggConfig
 * and the ad lists that hasAd, getPromotionInfo, the dialogs and the probability helpers later
 * read.
 */
package com.norvitro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.mobgi.android.MobgiAd;
import com.mobgi.android.MobgiAdInfo;
import com.skynet.android.Skynet;
import com.skynet.android.SkynetSettings;
import com.skynet.android.SkynetUser;
import com.norvitro.config.ConfigTool;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.apache.commons.math3.distribution.NormalDistribution;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class SkyNetBaseUnityActivty extends UnityPlayerActivity {
	private static final String APPKEY = "YOUR_MOBGI_APP_KEY";
	private static final String NONE_AUTH_SECRET = "YOUR_NONE_AUTH_SECRET";
	private static final String adkey = "YOUR_MOBGI_AD_KEY";
	private static String gameName = "NorviTro_cn";
	private static String TRACK_APP_KEY = "YOUR_MOBGI_AD_KEY";
	/**
	 * Caps reload attempts for both preloadPromotionAd and preloadListAd. The counters below are
	 * only ever incremented, so each kind gets at most two retries for the life of the activity,
	 * not two per request.
	 */
	private static Integer MAX_RETRY_COUNT = 2;
	private static String sMagicBoxUrl = "http://api.mobgi.com/adsconfig/gameconfig"; // 广告配置地址

	String myKey;
	private boolean isDebugMode = true;

	/**
	 * Set only in onSdkInitializeCompleted. It gates the re-registration in onResume and makes
	 * getGivenForProducts return "" until then.
	 */
	private boolean isSdkInitCompleted;// SDK 是否初始化完成
	// 广告相关变量
	private boolean isMobgiAdSdkInitFinished; // Mobgi广告SDK是否初始化完毕
	/**
	 * Set when preloadListAd runs before the ad SDK has finished initializing, so
	 * onInitializeFinish can replay the preload. Cleared only by a successful list load.
	 */
	private boolean isPreloadListAd; // 等待SDK初始化完成后预加载列表广告
	/**
	 * Created lazily by postSnSMessage and reused by every later share.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Opened in onCreate. It holds "meanValue"/"devValue" for getLeaderboardNum and the cached ad
	 * config under "tr_ggconfig", so anything that reads it must run after onCreate.
	 */
	public SharedPreferences preferences;
	String mySecret;

	/**
	 * Built once in onCreate. It is the fallback exit UI when the config key "isChinaMobile" is
	 * not "true".
	 */
	private Dialog exitDialog = null;
	/**
	 * Stays null until initMobgiAdSDK runs. displayInitAdType, displayAdType, canDisplayMoreGame
	 * and canDisplayMagicBox treat null as "no ad".
	 */
	private GGConfig ggConfig = null;
	/**
	 * Never reassigned here, so isOpenSound always consults Skynet.getSoundStatus.
	 */
	private boolean isOperator = true;

	// 登录状态
	private boolean islogin = false;

	// 线程间通信
	protected Handler mMainThreadHandler = new Handler();
	/**
	 * Both promotion lists only grow. Load callbacks append to them, and readers take the last
	 * element as the newest ad.
	 */
	private ArrayList<MobgiAdInfo> mHalfPromotionAdList = new ArrayList<MobgiAdInfo>();// 半屏推广广告
	private ArrayList<MobgiAdInfo> mFullPromotionAdList = new ArrayList<MobgiAdInfo>();// 全屏推广广告

	/**
	 * Replaced wholesale by a successful list load rather than appended to.
	 */
	private ArrayList<MobgiAdInfo> mListAdList = new ArrayList<MobgiAdInfo>(); // 列表推广广告

	private Integer ad_retry_count = 0; // 重试次数
	private Integer ad_list_retry_count = 0; // 重试次数

	/**
	 * Overwritten before each preload or refresh: type 0 gives "SMTW_GO_H" and any other type
	 * gives "SMTW_GO_F".
	 */
	private String mBid = "SMTW_GO_F"; // 广告id

	private String mMagicBoxString = "";

	// 初始化SKYNETSDK
	public void initSkyNetSDK(String key, String secret, boolean isDebug,
			String name, String configKey, String Ad_key,
			final boolean isEnableAd) {
		// Only the logging happens on the caller's thread; the key and secret are stored, and the
		// SDK is initialized, inside the posted runnable.
		printDebugInfo("initSkyNetSDK() called!");
		// 在主线程中调用SDK
		mMainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				myKey = key;
				mySecret = secret;
				sdkInit(key, secret, isDebug, name, configKey, Ad_key,
						isEnableAd);

			}
		});
	}

	private void sdkInit(String key, String secret, boolean isDebug,
			String name, String configKey, final String Ad_key,
			final boolean isEnableAd) {
		// initialize returns before the callbacks fire, so the ConfigTool.init and gameName lines
		// below run before onSdkInitializeCompleted. Log lines from printDebugInfo switch to the
		// new tag from then on.
		Skynet.initialize(this, new SkynetSettings(key, secret),
				new Skynet.SkynetInterface() {
					// 游戏用户登录成功时的回调函数
					@Override
					public void onUserLoggedIn(SkynetUser skynetUser) {
						printDebugInfo("=========user login");
						super.onUserLoggedIn(skynetUser);
						isDebugMode = true;
						printDebugInfo("user login success");
						islogin = true;
						printDebugInfo("init01");
						printDebugInfo("init02");
					}

					// SDK初始化完成的回调函数
					@Override
					public void onSdkInitializeCompleted() {
						super.onSdkInitializeCompleted();
						// The flag is set before setCurrentActivity, so every onResume from here
						// on re-registers this activity with the SDK.
						isSdkInitCompleted = true;
						Skynet.setCurrentActivity(SkyNetBaseUnityActivty.this);
						printDebugInfo("sdk init success1");
						// 初始化Mobgi广告SDK
						if (isEnableAd) {
							// This only posts the ad setup and returns, so the
							// "OnInitSdkCompleted" message below does not mean ads are ready.
							initMobgiAdSDK(Ad_key);
							printDebugInfo("initMobgiAdSDK");
						}
						// 向游戏发送初始化完成消息
						sendUnityMessage("OnInitSdkCompleted", "");
						printDebugInfo("OnInitSdkCompleted Send");
					}
				}, true);

		ConfigTool.getInstance().init(this, configKey);
		isDebugMode = true;
		gameName = name;

	}

	public void bxShare(final String scores, final String screenShotPath) {
		printDebugInfo("===============================" + islogin);

		// In the logged-in branch the posted runnable only logs; the scores and screenShotPath
		// arguments are not used.
		if (islogin) {
			mMainThreadHandler.post(new Runnable() {

				@Override
				public void run() {
					Log.e(gameName, "bxShare01");
					printDebugInfo("bxShare02");
				}
			});

		} else {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(SkyNetBaseUnityActivty.this, "未登录",
							Toast.LENGTH_LONG).show();

				}
			});

		}

	}

	public void bxOpenAssistant() {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {

				printDebugInfo("openAssistant01");
				printDebugInfo("openAssistant02");

			}
		});
	}

	// 点击礼品码界面上的兑换按钮后的回调处理，此处告知用户兑换成功或兑换失败两种情况
	public void showRedeemView() {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				Skynet.showRedeemView(SkyNetBaseUnityActivty.this,
						new Skynet.RedeemListener() {

							@Override
							public void onRedeemSucceed(String sucMsg) {
								printDebugInfo("OnRedeemSuccess");
								sendUnityMessage("OnRedeemSuccess", sucMsg);
							}

							@Override
							public void onRedeemFail(String errorMSg) {
								printDebugInfo("OnRedeemFail");
								sendUnityMessage("OnRedeemFail", errorMSg);
							}
						});
			}
		});
	}

	// 向游戏发送消息

	public void sendUnityMessage(String method, String param) {
		// A null param is logged but still forwarded to Unity.
		if (param == null)
			Log.e(gameName, "send param is null");
		// Unity delivers this to the method named `method` on the GameObject "SkyNetManager".
		UnityPlayer.UnitySendMessage("SkyNetManager", method, param);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The exit dialog must exist before showExit can take its non-operator branch.
		initExitDialog(this);
		// Mode 0 is Context.MODE_PRIVATE.
		preferences = this.getSharedPreferences("temprun", 0);
		// Loads the data that getSkyNetConfig and showExit read later.
		ConfigTool.getInstance().InitConfigData(this);
	}

	// 恢复时重新设置SDK的当前Activity
	@Override
	protected void onResume() {
		super.onResume();
		// Before initialization finishes there is nothing to re-register; afterwards each resume
		// points the SDK back at this activity.
		if (isSdkInitCompleted) {
			Skynet.setCurrentActivity(SkyNetBaseUnityActivty.this);
		}
	}

	// 上传当前分数与leaderboard
	public void reportScore(int score, String leaderboard) {
		Skynet.reportScore(score, leaderboard);
	}

	// 上传当前完成度与achievement
	public void updateAchievement(final float percentage,
			final String achievement) {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				// A null achievement name and a zero or negative percentage are both dropped
				// silently.
				if (achievement != null && percentage > 0) {
					Skynet.updateAchievement(percentage, achievement);
				}
			}
		});
	}

	// 判断是否开启声音
	public boolean isSoundEnabled() {
		Log.e("TAG", "MusicState Call!");
		return Skynet.isSoundEnabled();
	}

	private void initExitDialog(Context context) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle("退出游戏？");
		// With cancel disabled, Back or an outside tap cannot dismiss the dialog; only the two
		// buttons close it.
		b.setCancelable(false);
		b.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				exitDialog.dismiss();
			}
		});
		b.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// finish starts the teardown, and the process is then killed 2000 ms later through
				// a fresh Handler on this thread.
				finish();
				new Handler().postDelayed(new Runnable() {
					public void run() {
						System.exit(0);
					}
				}, 2000);
			}
		});

		exitDialog = b.create();
	}

	public void showExit() {
		// Only the exact string "true" picks the SDK's own exit screen; any other value shows the
		// local dialog.
		if (getSkyNetConfig("isChinaMobile").equals("true")) {
			mMainThreadHandler.post(new Runnable() {

				@Override
				public void run() {

					Skynet.showExit(SkyNetBaseUnityActivty.this,
							new Skynet.ExitCallback() {

								@Override
								public void onExitConfirmed() {
									finish();
									new Handler().postDelayed(new Runnable() {
										public void run() {
											System.exit(0);
										}
									}, 2000);

								}

								@Override
								public void onExitCanceled() {
								}
							});
				}
			});

		} else {
			mMainThreadHandler.post(new Runnable() {

				@Override
				public void run() {
					// Guards against stacking the dialog when Unity calls showExit repeatedly.
					if (!exitDialog.isShowing()) {
						exitDialog.show();
					}
				}
			});

		}
	}

	public void showAboutUs() {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				Skynet.showAboutPage();
			}
		});
	}

	public void showGuidPage() {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				Skynet.showGuidePage();
			}
		});
	}

	public void showMoreGames() {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				Skynet.showMoreGames();
			}
		});
	}

	public boolean isMusicEnable() {
		return true;
	}

	public boolean isMoreGameEnable() {
		return Skynet.isMoreGameEnabled();
	}

	public static boolean isOperatorVersion() {
		return Skynet.isOperaterVersion();
	}

	public boolean isShowActivation() {
		// With no config loaded, the activation screen defaults to shown.
		return ConfigTool.getInstance().config == null ? true
				: ConfigTool.getInstance().config.isShowActivate();
	}

	public void showFeedbackPage() {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				Skynet.showFeedbackPage();
			}
		});
	}

	/**
	 * snsType : 微博类型
	 * 
	 * snsMessage 分享内容中的分数
	 * 
	 * path 截屏的本地路径
	 * 
	 * score 分数信息
	 */
	public void postSnSMessage(final int snsType, final String snsMessage,
			final String path, final int score) {

		// Two runnables go to the same handler: the first shows the progress dialog immediately
		// and the second runs 5000 ms later. That ordering guarantees the dialog exists before it
		// is dismissed, and gives the screenshot time to be written to path.
		mMainThreadHandler.post(new Runnable() {

			// 显示截图进度
			@Override
			public void run() {

				if (mProgressDialog == null) {
					mProgressDialog = new ProgressDialog(
							SkyNetBaseUnityActivty.this);
					mProgressDialog.setMessage("截图中...");
				}
				// A show failure is only printed, so the delayed share still goes ahead.
				try {
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		/**
		 * 延迟5秒后再读取截图
		 */
		mMainThreadHandler.postDelayed(new Runnable() {

			@Override
			public void run() {

				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String shareContent = "";
				int percent = 0;

				// readFileData returns null on any error, which leaves bitmap null. The share is
				// then skipped and only "capture screen fail" is logged.
				byte[] buffer = readFileData(path);
				Log.d("test", "screen shoot path:" + path);
				Bitmap bitmap = buffer == null ? null : BitmapFactory.decodeByteArray(buffer, 0,
						buffer.length);
				if (bitmap != null) {

					ByteArrayOutputStream baOutputStream = new ByteArrayOutputStream();
					// Re-encodes at JPEG quality 50 with no resizing, unlike postSnSMessageBytes,
					// which scales through ScreenShotCompress.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baOutputStream); // 质量压缩方法，把压缩后的数据存放到baOutputStream中
					byte[] compressBuffer = baOutputStream.toByteArray();

					shareContent = "我在神庙逃亡里获得了" + snsMessage + "分，";
					// -1 means no stored score statistics, so the "beat N% of players" clause is
					// left out. With mean 1000 and deviation 200, a score of 1200 gives 84.
					percent = getLeaderboardNum(score);
					if (percent != -1) {
						shareContent += " 战胜了全国" + percent + "%的玩家，";
					}

					shareContent += "敢挑战我吗 ？#神庙逃亡晒分#  " + "http://dl.download.example/game/NorviTro.apk";

					// The callback is null, so this path shows no success or failure toast.
					Skynet.postSnsMsg(SkyNetBaseUnityActivty.this, snsType,
							shareContent, compressBuffer, null);
					try {
						baOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					Log.e("test", "capture screen fail");
				}

			}
		}, 5000);

	}

	/**
	 * snsType : 当前微博类型
	 * 
	 * snsMessage : "分享信息 ",
	 * 
	 * buffer : 截图的字节流
	 */
	public void postSnSMessageBytes(final int snsType, final String snsMessage,
			byte[] buffer) {

		if (buffer == null) {
			printDebugInfo("Unity Pass Bytes Is Null!");
			return;
		}

		// Scales down to at most 320 px wide. Decode failure yields null, which stops the post
		// below.
		byte[] compressBuffer = ScreenShotCompress(buffer, 320);

		if (compressBuffer == null) {
			printDebugInfo("ScreenShotCompress Error! return value:Null!");
			return;
		}

		Skynet.postSnsMsg(this, snsType, snsMessage, compressBuffer,
				new Skynet.PostSnsCallback() {
					@Override
					public void onPostSnsSuccess() {
						showToast("微博分享成功");
					}

					@Override
					public void onPostSnsFailed(String cause) {
						showToast("微博分享失败");
					}
				});

	}

	public void bindToSns(final int type) {
		Skynet.showLoginView(this, "", new Skynet.LoginListener() {

			@Override
			public void onUserLoggedIn(Bundle userInfo) {
				// Unity receives "1" on OnUpdateSnsStatus only after a successful login; a cancel
				// sends nothing.
				sendUnityMessage("OnUpdateSnsStatus", "1");
				printDebugInfo("onUserLoggedIn");
			}

			@Override
			public void onLoginCanceled() {
				printDebugInfo("onLoginCanceled");
			}
		});

	}

	public void unBindToSns(int type) {
		Skynet.clearSnsToken(1);
		// Unity is told the unbind succeeded straight after the clear call, with no result
		// checked.
		sendUnityMessage("snsUnBindSucceeded", "");
	}

	public int getLeaderboardNum(int Score) {
		try {
			// -1 is the sentinel for "no statistics stored".
			int MeanValue = preferences.getInt("meanValue", -1);

			if (MeanValue != -1) {
				int DevValue = preferences.getInt("devValue", -1);

				// The mean and deviation come from preferences as ints. Apache Commons Math
				// rejects a deviation of zero or below by throwing, which the catch turns into -1.
				NormalDistribution nd = new NormalDistribution(MeanValue,
						DevValue);
				// Converts the cumulative probability to a truncated whole percentage; for
				// example, 0.8413 becomes 84.
				return (int) (nd.cumulativeProbability(Score) * 100);
			}

			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * 购买商品
	 */
	public void purchaseProduct(String productID) {
		printDebugInfo("purchaseProduct is called!");
		// Unlike most entry points, this calls the SDK directly on the caller's thread. On failure
		// Unity gets the product id, not errorMsg.
		Skynet.purchaseProduct(this, productID, new Skynet.PurchaseCallback() {

			@Override
			public void onPurchaseSucceeded(String orderId) {
				printDebugInfo("===========onPurchaseSucceeded:" + orderId);
				sendUnityMessage("purchaseSucceeded", orderId);
			}

			@Override
			public void onPurchaseFailed(String productId, String errorMsg) {
				printDebugInfo("onPurchaseFailed" + productId);
				sendUnityMessage("purchaseFailed", productId);
			}
		});
	}

	public void getGivensForAllProduct() {
		printDebugInfo("getGivensForAllProduct");
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				Skynet.getGivensListForProduct(new Skynet.SkynetCallBack() {

					@Override
					public void onSucceeded(String result) {

						printDebugInfo("succeeded");
						// Forwards the SDK's result string unchanged. onFailed only logs, so Unity
						// gets no message on failure.
						sendUnityMessage("OnGetGivensForAllProducts", result);
					}

					@Override
					public void onFailed(String errorString) {
						printDebugInfo("failed");
					}
				});

			}
		});
	}

	public String getGivenForProducts(String productId) {
		// Returns "" until the SDK has reported initialization.
		return isSdkInitCompleted ? Skynet.getGivensForProduct(productId) : "";
	}

	public void openUri(String uri) {
		if (uri != null) {
			Uri u = Uri.parse(uri);
			Intent it = new Intent(Intent.ACTION_VIEW, u);
			startActivity(it);
		}
	}

	public boolean checkNetwork() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Returns true only when there is an active network that reports both available and
		// connected.
		if (cm != null && info != null && info.isAvailable()
				&& info.isConnected()) {
			return true;
		}
		return false;
	}

	// 截屏压缩
	public byte[] ScreenShotCompress(byte[] originBytes, int standWidth) {
		float wrate = 1;// 缩放比例
		Bitmap bitmap = null;
		byte[] compressBuffer = null;
		ByteArrayOutputStream baOutputStream = null;
		bitmap = BitmapFactory.decodeByteArray(originBytes, 0,
				originBytes.length);
		if (bitmap == null)
			return null;
		// Images narrower than the target keep their width, because the scale factor becomes 1.
		if (bitmap.getWidth() < standWidth) {
			standWidth = bitmap.getWidth();
		}
		// For a 1280×720 input and standWidth 320, wrate is 0.25 and the result is 320×180.
		wrate = (float) standWidth / bitmap.getWidth();
		bitmap = Bitmap.createScaledBitmap(bitmap,
				(int) (bitmap.getWidth() * wrate),
				(int) (bitmap.getHeight() * wrate), true);
		baOutputStream = new ByteArrayOutputStream();
		// Quality 80 JPEG; the output is the only copy returned to the caller.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baOutputStream); // 质量压缩方法，把压缩后的数据存放到baOutputStream中
		compressBuffer = baOutputStream.toByteArray();
		return compressBuffer;
	}

	public byte[] readFileData(String filePath) {
		try {
			byte[] buffer = null;
			FileInputStream fis = new FileInputStream(filePath);
			// available() sizes the buffer, and the whole file is then read with a single read
			// call.
			int length = fis.available();
			buffer = new byte[length];
			fis.read(buffer);
			printDebugInfo("Screen Shot:Size:" + buffer.length);
			fis.close();
			return buffer;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	protected void printDebugInfo(String s) {
		// Logs at error level under gameName regardless of isDebugMode.
		Log.e(gameName, s);
	}

	public void showToast(final String s) {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(SkyNetBaseUnityActivty.this, s,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	public void initMobgiAdSDK(String key) {
		printDebugInfo("=============initMobgiAdSdk");

		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {

				// Initialization completes asynchronously. Its listener sets the ready flag and
				// replays any list preload requested before then.
				MobgiAd.initialize(SkyNetBaseUnityActivty.this, key,
						new MobgiAd.InitializeListener() {

							@Override
							public void onInitializeFinish() {

								isMobgiAdSdkInitFinished = true;
								printDebugInfo("=============initMobgiAdSdk："
										+ isPreloadListAd);
								if (isPreloadListAd) {
									// 预先拉取列表广告
									preloadListAd();
								}

							}
						});

				MobgiAd.setShowAdTimeout(5000);// 设置展示广告超时时间

				if (ggConfig == null) {
					// Built from preferences only once. The network fetch below runs on its own
					// thread, so the init-ad choice further down uses this ggConfig, not the fresh
					// response.
					ggConfig = new GGConfig(preferences);
				}

				requestMagicBox(new HttpCallback() {

					@Override
					public void onSuccess(String rs) {
						// Runs on requestMagicBox's background thread. It updates ggConfig in
						// place and commits the raw string synchronously under "tr_ggconfig".
						mMagicBoxString = rs;
						ggConfig.updateWithJsonString(mMagicBoxString);
						preferences
								.edit()
								.putString("tr_ggconfig", mMagicBoxString)
								.commit();
						Log.e(gameName, "requestMagicBox success");

					}

					@Override
					public void onFail() {

					}
				});

				// Index 1 activates the full-screen ad (type 1, "SMTW_INIT_F"), index 2 the
				// half-screen one (type 0, "SMTW_INIT_H"), and any other index shows nothing.
				int init_ad_type = displayInitAdType();
				if (init_ad_type == 1) {
					MobgiAd.activatePromotionAd(SkyNetBaseUnityActivty.this, 1,
							"SMTW_INIT_F", null);

				} else if (init_ad_type == 2) {
					MobgiAd.activatePromotionAd(SkyNetBaseUnityActivty.this, 0,
							"SMTW_INIT_H", null);
				}

			}
		});

	}

	// 取消所有预加载的广告
	public void cancelAllPreemptiveAd() {
		MobgiAd.cancelAllPreemptive();
	}

	public void preloadPromotionAd(final int type) {

		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {

				if (type == 0) {
					mBid = "SMTW_GO_H";
				} else {
					mBid = "SMTW_GO_F";
				}

				MobgiAd.preloadPromotionAd(SkyNetBaseUnityActivty.this, type,
						mBid, new MobgiAd.LoadAdCallback() {

							@Override
							public void onAdLoadFailed() {
								Log.d("test", "preload fail type+" + type);

								// One shared counter covers both types, so failures of half-screen
								// and full-screen preloads together use up the same two retries.
								if (ad_retry_count < MAX_RETRY_COUNT) {
									ad_retry_count++;
									preloadPromotionAd(type);

								}
							}

							@Override
							public void onAdLoadSuccess(MobgiAdInfo obj) {

								// Each success appends, so the newest ad of a type is always at
								// the end of its list.
								if (type == 0) {
									mHalfPromotionAdList.add(obj);
								} else {
									mFullPromotionAdList.add(obj);
								}
							}

						});

			}
		});

	}

	// 记录广告展示
	public void logADshow(String id) {

		if (!TextUtils.isEmpty(id)) {
			MobgiAd.analysisAdImpression(id);
		}
	}

	// 加载广告
	public void refreshPromotionAd(final int type) {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {

				if (type == 0) {
					mBid = "SMTW_GO_H";
				} else {
					mBid = "SMTW_GO_F";
				}
				// Unlike preloadPromotionAd, a failed refresh is only logged and never retried.
				MobgiAd.refreshPromotionAd(SkyNetBaseUnityActivty.this, type,
						mBid, new MobgiAd.LoadAdCallback() {

							@Override
							public void onAdLoadSuccess(MobgiAdInfo obj) {
								if (type == 0) {
									mHalfPromotionAdList.add(obj);

								} else {

									mFullPromotionAdList.add(obj);
								}
							}

							@Override
							public void onAdLoadFailed() {
								Log.d("test", "preload fail");
							}
						});

			}
		});
	}

	// 预加载广告列表
	public void preloadListAd() {

		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {

				printDebugInfo("=================preloadListAd");

				// If the ad SDK is not ready yet, the request is only recorded in isPreloadListAd
				// and replayed from onInitializeFinish.
				if (isMobgiAdSdkInitFinished) {

					MobgiAd.preloadListAd(SkyNetBaseUnityActivty.this,
							new MobgiAd.LoadAdListCallback() {

								@Override
								public void onAdListLoadFailed() {

									Log.e("yoo", "onAdListLoadFailed");
									// Retries go through preloadListAd again, so each one is
									// posted to the handler and re-checks readiness.
									if (ad_list_retry_count < MAX_RETRY_COUNT) {
										ad_list_retry_count++;
										preloadListAd();
									}
								}

								@Override
								public void onAdListLoadSuccess(
										ArrayList<MobgiAdInfo> data) {
									// Clearing the flag stops onInitializeFinish from triggering a
									// second list load.
									isPreloadListAd = false;
									Log.e("yoo", "onAdListLoadSuccess");
									mListAdList = data;
								}
							});

				} else {
					isPreloadListAd = true;
				}
			}
		});
	}

	// 获取是有已经下载好的游戏广告
	// type 为0 表示半屏推广 1 表示全屏推广
	public boolean hasAd(int type) {
		ArrayList<MobgiAdInfo> list;

		if (type == 0) {
			list = mHalfPromotionAdList;
		} else {
			list = mFullPromotionAdList;
		}
		// When no ad is cached, this also starts a refresh, so a later call for the same type may
		// return true.
		if (list.size() > 0) {
			return true;
		} else {
			refreshPromotionAd(type);
			return false;
		}
	}

	// 获取是有已经下载好的列表广告
	public boolean hasListAd() {
		// When the list is empty, this also starts a list preload, so a later call may return
		// true.
		if (mListAdList != null && mListAdList.size() > 0) {
			return true;
		} else {
			preloadListAd();
			return false;
		}
	}

	// 把广告转化为Json字符串 type : 0 为半屏广告 1为全屏广告

	public String getPromotionInfo(int type) {
		ArrayList<MobgiAdInfo> list;
		if (type == 0) {
			list = mHalfPromotionAdList;
		} else {
			list = mFullPromotionAdList;
		}
		if (list.size() > 0) {
			// Returns the most recently loaded ad of the type as JSON, or "" when none has loaded
			// yet.
			return list.get(list.size() - 1).toJSONString();
		} else {
			return "";
		}
	}

	public MobgiAdInfo getPromotionInfoObject(int type) {
		ArrayList<MobgiAdInfo> list;
		if (type == 0) {
			list = mHalfPromotionAdList;
		} else {
			list = mFullPromotionAdList;
		}
		if (list.size() > 0) {
			return list.get(list.size() - 1);
		} else {
			return null;
		}
	}

	// 调用广告信息提供的点击事件
	public void promotionClicked(final int type, final String id) {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {

				ArrayList<MobgiAdInfo> list;
				if (type == 0) {
					list = mHalfPromotionAdList;
				} else {
					list = mFullPromotionAdList;
				}
				// Clicks only the first ad whose id matches. An unknown id does nothing.
				for (MobgiAdInfo info : list) {
					if (info.id.equals(id)) {
						info.onClick();
						break;
					}
				}
			}
		});
	}

	// 按配置的概率随机选择启动时展示的广告类型
	public int displayInitAdType() {
		if (ggConfig != null) {
			// Picks an index by cumulative weights. With init_gg {0.5, 0.3, 0.2} and ran 0.65, 0.5
			// is passed over and 0.8 is reached, so 1 is returned. If the weights sum below ran, 0
			// is returned.
			float ran = (float) Math.random();
			float probability = 0;

			for (int i = 0; i < ggConfig.init_gg.length; i++) {
				probability += ggConfig.init_gg[i];
				Log.d("test", "AdType ran:" + ran);
				Log.d("test", "AdType probability:" + probability);
				if (ran <= probability) {
					return i;
				}
			}

			return 0;
		}
		return 0;

	}

	// 按配置的概率随机选择游戏结束时展示的广告类型
	public int displayAdType() {
		// Same cumulative draw as displayInitAdType, but over game_over_ad.
		if (ggConfig != null) {
			float ran = (float) Math.random();
			float probability = 0;

			for (int i = 0; i < ggConfig.game_over_ad.length; i++) {
				probability += ggConfig.game_over_ad[i];
				Log.d("test", "AdType ran:" + ran);
				Log.d("test", "AdType probability:" + probability);
				if (ran <= probability) {
					return i;
				}
			}
			return 0;
		}
		return 0;

	}

	// 显示插屏广告
	public void showMagicBoxView() {
		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				// Uses the newest full-screen ad, which is null when none has loaded, and records
				// event a02 each time the dialog is shown.
				MobgiAdInfo adInfo = getPromotionInfoObject(1);
				MagicBoxDialog m = new MagicBoxDialog(
						SkyNetBaseUnityActivty.this, adInfo, mListAdList,
						ggConfig);
				m.show();
				trackEnent(TrackEnent.a02.toString());

			}
		});
	}

	public boolean canDisplayMoreGame() {

		// The checks short-circuit in order. A null ggConfig skips hasListAd and so starts no list
		// preload, and the random draw happens only when a list ad is cached.
		return (ggConfig != null && hasListAd() && isLuck(ggConfig.more_game_gg));
	}

	public boolean canDisplayMagicBox() {
		// The magic box needs a config, a loaded full-screen ad and a non-empty ad list before the
		// ggConfig.enable draw is made.
		if (ggConfig == null || getPromotionInfoObject(1) == null
				|| mListAdList.size() == 0) {
			Log.d("test", "null magicBox :" + (ggConfig == null));
			Log.d("test", "null info :" + ((getPromotionInfoObject(1) == null)));
			Log.d("test", "null list  :" + mListAdList.size());

			return false;
		}

		return isLuck(ggConfig.enable);
	}

	public static boolean isLuck(float probability) {

		// Math.random is in [0, 1), so a probability of 1 or more always passes. A probability of
		// 0.3 passes about 30% of the time.
		double ran = Math.random();
		if (ran <= probability) {

			return true;

		} else {
			return false;
		}

	}

	// 显示列表推广
	public void showAdGamelist() {

		mMainThreadHandler.post(new Runnable() {

			@Override
			public void run() {

				ListAdDialog listDialog = new ListAdDialog(
						SkyNetBaseUnityActivty.this, mListAdList);
				// Records event a13 before the dialog is shown.
				trackEnent(TrackEnent.a13.toString());
				listDialog.show();
			}
		});
	}

	public static void sendCoins(int coins) {
		// Static helper that sends the amount as a decimal string to the "coins" method of
		// "SkyNetManager".
		UnityPlayer.UnitySendMessage("SkyNetManager", "coins", String.valueOf(coins));
	}

	private static void requestMagicBox(final HttpCallback cb) {
		// Runs on a new thread, so cb is invoked off the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DefaultHttpClient httpclient = new DefaultHttpClient();
				// The signature base concatenates parameter names and values with no separators,
				// in the same order as the query string.
				String baseString = "appkey" + adkey + "channel_id"
						+ Skynet.getChannelId();

				HttpGet httpget = new HttpGet(sMagicBoxUrl
						+ "?appkey="
						+ adkey
						+ "&channel_id="
						+ Skynet.getChannelId()
						+ "&"
						+ SkyNetBaseUnityActivty.signedParams(baseString));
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
						// A null or empty body counts as failure.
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

	public static String signedParams(String baseStr) {
		// The signature is the MD5 of NONE_AUTH_SECRET followed by the base string, sent lowercase
		// as the encrypt_str parameter.
		String signbyte = md5(NONE_AUTH_SECRET + baseStr);
		String lowSign = signbyte.toLowerCase();
		return ("encrypt_str=" + lowSign);
	}

	public static String md5(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			// getBytes uses the platform default charset.
			byte[] md5 = md.digest(s.getBytes());

			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < md5.length; i++) {
				// Masking with 0xFF keeps negative bytes positive, and single digits are
				// zero-padded, so 0x0A becomes "0a" and the result is always 32 hex characters.
				String s2 = Integer.toHexString(md5[i] & 0xFF);
				if (s2.length() == 1) {
					s2 = "0" + s2;
				}
				sb.append(s2);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {

		}
		return null;
	}

	protected static String retrieveInputStream(HttpEntity httpEntity) {
		String result = null;
		ByteArrayOutputStream baos = null;
		InputStream content = null;
		try {
			content = httpEntity.getContent();
			if (content == null) {
				return result;
			}
			baos = new ByteArrayOutputStream(1024);
			byte[] buffer = new byte[1024];
			int len;
			// Copies in 1024-byte chunks until read returns no more data.
			while ((len = content.read(buffer)) > 0) {
				baos.write(buffer, 0, len);
			}
			// The text is decoded with the platform default charset. Any exception before this
			// point leaves result null.
			result = baos.toString();
		} catch (Exception ex) {

		} finally {
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
			if (content != null) {
				try {
					content.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	interface HttpCallback {

		public void onSuccess(String rs);

		public void onFail();
	}

	public void trackEnent(String s) {
		// Event names come from TrackEnent constants through toString, which yields the constant's
		// name, such as "a02".
		DSTrackAPI.trackEvent(s);
	}

	public enum TrackEnent {
		a01, a02, a03, a04, a05, a06, a07, a08, a09, a10, a11, a12, a13, a14, a15;
	}

	public boolean isOpenSound() {
		if (isOperator) {
			int isOpen = Skynet.getSoundStatus();
			printDebugInfo("sssssssssss" + isOpen);
			// Only status 2 turns sound off; every other value, and the non-operator path, reports
			// sound on.
			switch (isOpen) {
			case 2:
				return false;
			}
			return true;
		}

		return true;
	}

	public String getSkyNetConfig(String key) {
		// Reads the config loaded in onCreate through ConfigTool.InitConfigData.
		return ConfigTool.getInstance().GetConfigData(key);
	}

	public String GetFileText(String path) {

		return ConfigTool.getInstance().ReadText(this, path);
	}

}
