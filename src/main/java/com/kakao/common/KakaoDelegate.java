/*
 * Acts as the game's main Cocos2d-x activity and connects native C++ code to Kakao login, friend
 * lists and link messages, Unity rewarded ads, Google Play licensing and in-app billing. Native
 * code reaches the public jni_ and on methods through KakaoManager's static entry points. Each of
 * those methods posts a Runnable to the UI thread, calls the SDK there, and reports the result
 * back through the native methods declared near the end of the class. onCreate must run first: it
 * sets the static delegate, gets the shared Kakao client from KakaoManager, starts the license
 * check and binds the billing service. A purchase runs from jni_purchase to the Play purchase
 * screen, then to onActivityResult, then to AlreadyPurchaseItems, and payLoad_uid tells the
 * current purchase apart from older ones.
 */
package com.kakao.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;
import com.sdkbox.plugin.SDKBox;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class KakaoDelegate extends Cocos2dxActivity implements
		IUnityAdsListener {

	/**
	 * Set in onCreate before the billing bind, which goes through this reference.
	 */
	private static KakaoDelegate currentDelegate;
	/**
	 * Copied from KakaoManager in onCreate and passed to kakao.login as the activity that hosts
	 * the login flow.
	 */
	private static Activity currentActivity = null;

	private Kakao kakao;
	private KakaoResponseHandler loginResponseHandler;
	private static final String TAG = Cocos2dxActivity.class.getSimpleName();
	private LicenseCheckerCallback mLicenseCheckerCallback;

	// Replace with the app's own random salt bytes.
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0 };

	private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
	private LicenseChecker mChecker;
	/**
	 * Seeded from KakaoManager at startup. onLocalUser reloads tokens from preferences only while
	 * this is still null, and then hands it to native code.
	 */
	public static String kakao_access_token;

	/**
	 * Static billing binder, null until onServiceConnected runs and again after a disconnect or
	 * onDestroy. A call made while it is null throws inside the try blocks of jni_purchase and
	 * AlreadyPurchaseItems.
	 */
	public static IInAppBillingService mService; 

	/**
	 * Static so that a recreated activity skips binding again while a connection object exists;
	 * onDestroy clears it.
	 */
	public static ServiceConnection mServiceConn; 
	
	/**
	 * Unity Ads listener callbacks that need no action; only onVideoCompleted reports back to
	 * native code.
	 */
	@Override
	public void onHide() {
		
	}
 
	@Override
	public void onShow() {
		
	}
 
	@Override
	public void onVideoStarted() {
		 
	}
 
	@Override
	public void onFetchCompleted() {
		
	}
 
	@Override
	public void onFetchFailed() {
		
	}
 
	/**
	 * Reports the end of the video to native code whatever the key and whether or not it was
	 * skipped.
	 */
	@Override
	public void onVideoCompleted(String key, boolean skip) {

		nativShowAdsFinsh();

	}   
	
	/**
	 * _adsName is not read; the zone is always "rewardedVideo". Both readiness checks must pass,
	 * or native code gets an error at once; otherwise the result arrives later through
	 * onVideoCompleted.
	 */
	public void jni_showAds(String _adsName){
		
		final Runnable displayAds = new Runnable() {   
		 
			@Override  
			public void run() { 
				if(UnityAds.canShow() && UnityAds.canShowAds()) {        
				    UnityAds.setZone("rewardedVideo");   
				    UnityAds.show();  
				} else
					nativShowAdsError();
				
			} 
		};  
		
		runOnUiThread(displayAds);  
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Native libraries are loaded before anything can trigger the native callbacks declared in
		// this class.
		onLoadNativeLibraries();
		SDKBox.init(this);
		
		currentDelegate = this;

		// init must come before getKakao, because getKakao builds the Kakao client from the
		// context stored here.
		KakaoManager.init(this, getApplicationContext(), this);
		kakao = KakaoManager.getKakao();
		currentActivity = KakaoManager.currentActivity;
		kakao_access_token = KakaoManager.kakao_access_token;

		UnityAds.init(this, "YOUR_UNITY_GAME_ID", this);
		UnityAds.changeActivity(this);

		mLicenseCheckerCallback = new MyLicenseCheckerCallback();
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		// Construct the LicenseChecker with a Policy.
		mChecker = new LicenseChecker(this, new ServerManagedPolicy(this,
				new AESObfuscator(SALT, getPackageName(), deviceId)),
				BASE64_PUBLIC_KEY); // Your public licensing key.
		// The answer arrives asynchronously in MyLicenseCheckerCallback.
		mChecker.checkAccess(mLicenseCheckerCallback);

		if (mServiceConn == null) {
			mServiceConn = new ServiceConnection() {
				@Override
				public void onServiceDisconnected(ComponentName name) {
					mService = null;
				}

				@Override
				public void onServiceConnected(ComponentName name,
						IBinder service) {
					mService = IInAppBillingService.Stub.asInterface(service);
					System.out.println("Bound!");
				}
			};
			// Goes through the bindService override below, so the binding is held by the
			// application context rather than this activity; onDestroy unbinds on the same
			// context.
			currentDelegate.bindService(new Intent(
					"com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					mServiceConn, Context.BIND_AUTO_CREATE);
		}

	}


	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		return getApplicationContext().bindService(service, conn, flags);
	}
  
	
	/**
	 * The handler is kept in a field. On either outcome the result JSON is turned into a string
	 * and passed to the matching native callback.
	 */
	public void onLogIn() { 
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				loginResponseHandler = new KakaoResponseHandler(
						getApplicationContext())
				{
					@Override
					public void onComplete(int httpStatus, int kakaoStatus,
							JSONObject result) {
						String data = result.toString();

						nativeLoginComplete(data);
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus,
							JSONObject result) {
						String data = result.toString();

						nativeLoginError(data);
					}
				};
	
				kakao.login(currentActivity, loginResponseHandler);
 
			}
		};
		runOnUiThread(runnable);
	}

	/**
	 * On success, if no access token is cached yet, this installs a listener that saves new tokens
	 * to preferences, restores any saved tokens into the client and caches the access token. It
	 * then sends the user JSON and the token, which is null when nothing was saved, to native
	 * code.
	 */
	public void onLocalUser() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				KakaoResponseHandler localUserResponseHandler = new KakaoResponseHandler(
						getApplicationContext()) {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onComplete(int httpStatus, int kakaoStatus,
							JSONObject result) {
						String data = result.toString();
						if (kakao_access_token == null) {
							final SharedPreferences pref = getApplicationContext()
									.getSharedPreferences(C.PREF_KEY,
											Context.MODE_PRIVATE);

							// 로그인 응답으로 신규 access token과 refresh token이
							// 발급될 때 호출될 listener 설정 -pref에 저장
							Kakao.KakaoTokenListener tokenListener;
							tokenListener = new Kakao.KakaoTokenListener() {
								@Override
								public void onSetTokens(String accessToken,
										String refreshToken) {
									// Both tokens must be non-empty to be stored. For example,
									// access "abc" with refresh "" removes both keys.
									if (!TextUtils.isEmpty(accessToken)
											&& !TextUtils.isEmpty(refreshToken)) {
										pref.edit()
												.putString("access_token",
														accessToken)
												.putString("refresh_token",
														refreshToken).commit();
									} else {
										pref.edit().remove("access_token")
												.remove("refresh_token")
												.commit();
									}
								}
							};
							kakao.setTokenListener(tokenListener);

							// 저장된 access token과 refresh token을 설정
							kakao.setTokenListener(tokenListener);
							String accessToken = pref.getString(
									"access_token", null);
							String refreshToken = pref.getString(
									"refresh_token", null);

							kakao.setTokens(accessToken, refreshToken);
							kakao_access_token = accessToken;
						}

						nativeLocalUserComplete(data, kakao_access_token);

					}

					@Override
					public void onError(int httpStatus, int kakaoStatus,
							JSONObject result) {
						String data = result.toString();

						nativeLocalUserError(data);
					}
				};
				kakao.localUser(localUserResponseHandler);
			}
		};
		runOnUiThread(runnable);
	}

	/**
	 * Sends friends to native code one at a time: app friends first, then the other friends, then
	 * the finish call. If a successful response holds neither key, nothing is sent, not even the
	 * finish call.
	 */
	public void onFriends() {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				kakao.friends(new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus,
							JSONObject result) {

						if (result.has("app_friends_info")
								|| result.has("friends_info")) {
							JSONArray appFriendArray = result
									.optJSONArray("app_friends_info");
							JSONArray friendArray = result
									.optJSONArray("friends_info");

							if (appFriendArray != null && appFriendArray.length() != 0) {
								int n = appFriendArray.length();

								for (int i = 0; i < n; i++) {
									JSONObject friend = appFriendArray
											.optJSONObject(i);
									if (friend != null) {
										// Each friend is wrapped as a one-element array and then
										// Base64-encoded. For example, {"a":1} becomes [{"a":1}]
										// before encoding.
										String data = "[" + friend.toString()
												+ "]";

										String encodedText = getBase64(data);
										
										nativeAppFriendCppFunc(encodedText);
									}
								}
							}

							if (friendArray != null && friendArray.length() != 0) {
								int n = friendArray.length();
								for (int i = 0; i < n; i++) {
									JSONObject friend = friendArray
											.optJSONObject(i);
									if (friend != null) {
										String data = "[" + friend.toString()
												+ "]";
										String encodedText = getBase64(data);
										
										nativeFriendCppFunc(encodedText);
									}
								}
							}
							nativeFriendLoadingFinish();

						}
					}

					@Override
					public void onError(int httpStatus, int kakaoStatus,
							JSONObject result) {
						// Errors still send the finish call, so the native side can stop waiting
						// for friends.
						nativeFriendLoadingFinish();
					}
				});

			}
		};
		runOnUiThread(runnable);

	}
	
	/**
	 * Uses the platform default charset for the bytes. NO_WRAP gives one line with no line breaks.
	 */
	public String getBase64(String str){
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
		
	}

	/**
	 * Both outcomes are ignored, and native code gets no callback.
	 */
	public void onLogOut() {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				kakao.logout(new KakaoResponseHandler(getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus,
							JSONObject result) {

					}

					@Override
					public void onError(int httpStatus, int kakaoStatus,
							JSONObject result) {
					}
				});

			}
		};

		runOnUiThread(runnable);

	}

	// 탈퇴
	public void onExitOut() {
		// Unregister results are ignored, and native code gets no callback.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				kakao.unregister(new KakaoResponseHandler(
						getApplicationContext()) {
					@Override
					public void onComplete(int httpStatus, int kakaoStatus,
							JSONObject result) {

					}

					@Override
					public void onError(int httpStatus, int kakaoStatus,
							JSONObject result) {
					}
				});

			}
		};

		runOnUiThread(runnable);

	}

	// MailMsg
	public void jni_sendEmailMessage(String _id, String _subject,
			String _message) {

		// Built on the calling thread: the caller's message is followed by the fixed form lines
		// for the user to fill in.
		String email_message = _message
				+ "\n\n답변받을 이메일 주소 : "
				+ "\n"
				+ "사용하는 스마트폰의 기종 이름 : "
				+ "\n"
				+ "사용하는 스마트폰의 OS 버전 정보 : "
				+ "\n"
				+ "문의 내용 : \n\n\n※ 답변 받을 이메일 주소, 사용하는 스마트폰의 기종과 AOS 버전을 정확히 기재 부탁드립니다.\n";

		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				// EXTRA_EMAIL takes an array; here it holds the single address _id.
				Intent email = new Intent(android.content.Intent.ACTION_SEND);
				email.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { _id });
				email.putExtra(android.content.Intent.EXTRA_SUBJECT,
						_subject);
				email.putExtra(android.content.Intent.EXTRA_TEXT, email_message);

				// need this to prompt email client only
				email.setType("message/rfc822");

				// If no app can handle the intent, the stack trace is printed and native code is
				// not told.
				try {
					startActivity(Intent.createChooser(email,
							"사용하시는 이메일 앱을 선택해 주세요"));
				} catch (ActivityNotFoundException ex) {
					ex.printStackTrace();
				}

			}
		};
		runOnUiThread(runnable);

	}
	

	/**
	 * _id is the recipient and _message is sent as the sender_nick field of the template metadata.
	 * On error, native code gets the result's "status" value, or an empty string when that key is
	 * absent, because optString returns that by default.
	 */
	public void jni_sendHeartMessage(String _id, String _message) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				String templateId = "3532";
				HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
				linkMessageMetaInfo.put("sender_name", "kakao");
				linkMessageMetaInfo.put("tag1", "1");
				linkMessageMetaInfo.put("sender_nick", _message);

				kakao.sendLinkMessage(getApplicationContext(),
						new KakaoResponseHandler(getApplicationContext()) {
 
							@Override
							public void onComplete(int httpStatus,
									int kakaoStatus, JSONObject result) {

								nativeSendHeartComplete();

							}

							@Override
							public void onError(int httpStatus,
									int kakaoStatus, JSONObject result) {
								String strErrorCode = result
										.optString("status");

								nativeSendHeartFaile(strErrorCode);
							}
						}, _id, templateId, linkMessageMetaInfo);

			}
		};

		runOnUiThread(runnable);

	}

	/**
	 * Same flow as jni_sendHeartMessage, but with its own template id and its own native
	 * callbacks.
	 */
	public void jni_sendInviteMessage(String _id, String _message) {

		Runnable runnable = new Runnable() {
			@Override
			public void run() {

				String templateId = "3533";
				HashMap<String, Object> linkMessageMetaInfo = new HashMap<String, Object>();
				linkMessageMetaInfo.put("sender_name", "kakao");
				linkMessageMetaInfo.put("tag1", "1");
				linkMessageMetaInfo.put("sender_nick", _message);

				kakao.sendLinkMessage(getApplicationContext(),
						new KakaoResponseHandler(getApplicationContext()) {
 
							@Override
							public void onComplete(int httpStatus,
									int kakaoStatus, JSONObject result) {

								nativeSenInviteComplete();

							}

							@Override
							public void onError(int httpStatus,
									int kakaoStatus, JSONObject result) {
								String strErrorCode = result
										.optString("status");

								nativeSendInviteFaile(strErrorCode);
							}
						}, _id, templateId, linkMessageMetaInfo);

			}
		};

		runOnUiThread(runnable);

	}

	/**
	 * Each call stores a new random UUID as the developer payload before the request, so
	 * onActivityResult and AlreadyPurchaseItems can recognise this purchase. Request code 1001
	 * sends the result to onActivityResult.
	 */
	public void jni_purchase(String _item) {

		
		 
		Runnable NDOPayPurchase = new Runnable() {
			@Override
			public void run() {

				try {   

					// developer payload, checked again in onActivityResult
					UUID uid = UUID.randomUUID();

					payLoad_uid = uid.toString();  
						   
					Bundle buyIntentBundle = mService.getBuyIntent(   
							3,
							getPackageName(),
							_item, "inapp",payLoad_uid);			
					PendingIntent pendingIntent = buyIntentBundle   
							.getParcelable("BUY_INTENT");

					// With no BUY_INTENT in the bundle, native code is told billing is disabled,
					// and then every item already owned is handed on and consumed.
					if (pendingIntent != null) {

						startIntentSenderForResult(pendingIntent   
								.getIntentSender(), 1001, new Intent(), 0, 0, 0);  

					} else {

						nativeBillingSystemDisabled();

						AlreadyPurchaseItems();

					}

				} catch (Exception e) {
					e.printStackTrace();

					// Covers every failure in this block, including a call on a null mService.
					nativeBillingSystemDisabled();
				}
 
			} 

			};

			runOnUiThread(NDOPayPurchase);

	}

	/**
	 * Uses billing API version 3. A RESPONSE_CODE of 0 means success; any other code does nothing.
	 * Each owned item is forwarded to native code unless its payload matches payLoad_uid, and
	 * every item is then consumed. For example, with two owned items and one of them matching,
	 * native code gets one notification and two consumes are issued. An exception stops the loop
	 * at that item.
	 */
	public void AlreadyPurchaseItems(){

		try {   
			Bundle ownedItems = mService.getPurchases(3, getPackageName(), "inapp", null);
			int response = ownedItems.getInt("RESPONSE_CODE"); 

			if (response == 0) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				String[] tokens = new String[purchaseDataList.size()];

				for (int i = 0; i < purchaseDataList.size(); ++i) {
					String purchaseData = purchaseDataList.get(i);
					JSONObject purchase = new JSONObject(purchaseData);
					tokens[i] = purchase.getString("purchaseToken");

					// onActivityResult has handed on the purchase of the current payload already
					if (!payLoad_uid.equals(purchase.optString("developerPayload"))) {
						nativeBillingFinshNotification(purchaseData, signatureList.get(i));
					}
					mService.consumePurchase(3, getPackageName(), tokens[i]);

				} 
			} 

		} catch (Exception e) {
			e.printStackTrace();
		}
    
	}

	/**
	 * Written by jni_purchase; read by onActivityResult and AlreadyPurchaseItems.
	 */
	String    payLoad_uid="";
	
	/**
	 * Request 1001 is handled here. Other requests go to SDKBox first, and reach super only when
	 * SDKBox does not consume them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 1001)
		{
			// Replacing a null intent lets the extra lookups below run without a null receiver.
			if (data == null) {
				data = new Intent();
			}
			data.getIntExtra("RESPONSE_CODE", 0);
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE"); 

			if (resultCode == RESULT_OK)
			{  
				try { 

					JSONObject jo = new JSONObject(purchaseData);
					jo.getString("productId");
					String payLoad = jo.getString("developerPayload");
				
					// Only a payload matching the latest request counts. Native code is notified,
					// and AlreadyPurchaseItems then consumes the item without notifying again. A
					// mismatch, a parse failure or any result other than RESULT_OK reports a
					// cancel.
					if(payLoad.equals(payLoad_uid)){
 
						nativeBillingFinshNotification(purchaseData, dataSignature);
						AlreadyPurchaseItems();

					} else {

						nativeBillingSystemCancel();
					}

				} catch (JSONException e) {

					nativeBillingSystemCancel();
				}

			} else {
				
				nativeBillingSystemCancel();

			}
		} else if (!SDKBox.onActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		SDKBox.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKBox.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points Unity Ads back at this activity each time it resumes.
		UnityAds.changeActivity(this);
		SDKBox.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKBox.onPause();
	}

	@Override
	public void onBackPressed() {
		// SDKBox gets the first chance to handle the back press.
		if (!SDKBox.onBackPressed()) {
		super.onBackPressed();
		}
	}

	/**
	 * Implemented in the native library loaded in onCreate; every result this class reports goes
	 * through one of these.
	 */
	private native void nativeBillingFinshNotification(String purchaseData, String dataSignature);
	private native void nativeBillingSystemCancel();
	private native void nativeBillingSystemDisabled();
	
	
	public native void nativShowAdsError();
	
	public native void nativShowAdsFinsh();
	
	public native void nativeLoginComplete(String data);

	public native void nativeLoginError(String data);

	public native void nativeLocalUserComplete(String data, String token);

	public native void nativeLocalUserError(String data);

	public native void nativeFriendCppFunc(String data);

	public native void nativeAppFriendCppFunc(String data);

	public native void nativeFriendLoadingFinish();

	public native void nativeSendHeartComplete();

	public native void nativeSendHeartFaile(String string);

	public native void nativeSenInviteComplete();

	public native void nativeSendInviteFaile(String errorCode);

	

	/**
	 * Each method returns early when the activity is finishing; beyond that check, none of them
	 * acts on the license result.
	 */
	private class MyLicenseCheckerCallback implements LicenseCheckerCallback {
		public void allow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
		}

		public void dontAllow(int policyReason) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
		}

		public void applicationError(int errorCode) {
			if (isFinishing()) {
				// Don't update UI if Activity is finishing.
				return;
			}
			if (errorCode == 291) {
			}
		}
	}
	
	@Override
	protected void onDestroy() {

		// Stops the license checker before the activity goes away.
		mChecker.onDestroy();

		// Unbinds on the same application context used for binding, and clears both statics so the
		// next onCreate binds anew.
		if (mServiceConn != null) {
			// the connection was bound on the application context
			getApplicationContext().unbindService(mServiceConn);
			mServiceConn = null;
			mService = null;

		}

		super.onDestroy();


	}
}
