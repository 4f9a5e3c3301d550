/*
 * Keeps static references to the running activity, context and delegate, and builds the Kakao
 * client lazily. It also gives native game code static entry points into the delegate. init must
 * run before getKakao, which reads the stored context, and getKakao must run before the entry
 * points that read kakao directly. Most entry points forward to the delegate, which moves the work
 * to the UI thread.
 */
package com.kakao.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

public class KakaoManager {

	public static Activity currentActivity;
	public static Kakao kakao;
	public KakaoResponseHandler loginResponseHandler;
	/**
	 * Set from saved preferences when the client is first built; it is null when no token was
	 * saved.
	 */
	public static String kakao_access_token;
	public static Context currentContext;

	public static KakaoDelegate currentDelegate;

	public static void init(Activity activity, Context context,
			KakaoDelegate kakaodelegate) {

		currentActivity = activity;
		currentContext = context;
		currentDelegate = kakaodelegate;

	}

	/**
	 * Builds the client once and caches it; later calls return the cached client without reloading
	 * tokens.
	 */
	public static Kakao getKakao() { 
		if (KakaoManager.kakao != null) {
			return KakaoManager.kakao;
		} 
		
		try { 
			KakaoManager.kakao = new Kakao(currentContext, C.CLIENT_ID,
					C.CLIENT_SECRET, C.CLIENT_REDIRECT_URI);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		KakaoManager.kakao.setLogLevel(Kakao.LogLevel.Debug);

		final SharedPreferences pref = currentContext.getSharedPreferences(
				C.PREF_KEY, Context.MODE_PRIVATE);
		// 로그인 응답으로 신규 access token과 refresh token이 발급될 때 호출될 listener 설정 -pref에
		// 저장
		Kakao.KakaoTokenListener tokenListener;
		// Keeps preferences in step with the client: both tokens are saved only when neither is
		// empty, and otherwise both are removed.
		tokenListener = new Kakao.KakaoTokenListener() {

			@Override
			public void onSetTokens(String accessToken, String refreshToken) {
				if (!TextUtils.isEmpty(accessToken)
						&& !TextUtils.isEmpty(refreshToken)) {
					pref.edit()
							.putString("access_token", accessToken)
							.putString("refresh_token", refreshToken).commit();
				} else {
					pref.edit().remove("access_token")
							.remove("refresh_token").commit();
				}
			}
		};

		KakaoManager.kakao.setTokenListener(tokenListener);

		// 저장된 access token과 refresh token을 설정
		String accessToken = pref.getString("access_token", null);
		String refreshToken = pref.getString("refresh_token", null);
		KakaoManager.kakao.setTokens(accessToken, refreshToken); 

		kakao_access_token = accessToken;
 
		return KakaoManager.kakao;
	
	}


	//////////////////////////////////////////////////////////////////

	// 저장된 토큰 보유 여부
	static public boolean KakaoManager_HasTokens() {

		// Reads kakao directly, so getKakao must already have run.
		return kakao.hasTokens();

	}
 
	// 로그인
	static public void KakaoManager_LoginKakao() {

		currentDelegate.onLogIn();

	}

	// 저장된 토큰을 통한 유저 확인
	static public void KakaoManager_LocalUser() {

		// The local-user request is made only when tokens exist; otherwise native code gets no
		// callback at all.
		if (kakao.hasTokens()) {
			currentDelegate.onLocalUser();

		}

	}

	// 친구정보 가져오기
	static public void KakaoManager_getFriendsKaKao() {

		currentDelegate.onFriends();

	}

	// 로그아웃
	static public void KakaoManager_Logout() {

		currentDelegate.onLogOut();

	}

	// 탈퇴
	static public void KakaoManager_Unregister() {

		currentDelegate.onExitOut();


	}

	//MailMsg제작
	static public void KakaoManager_SendEmailMessage(String _id, String _subject, String _message) {

		currentDelegate.jni_sendEmailMessage(_id, _subject, _message);

	}

	static public void KakaoManager_SendHaertMsg(String _id, String _message) {

		currentDelegate.jni_sendHeartMessage(_id, _message);


	}

	static public void KakaoManager_SendInviteMsg(String _id, String _message) {

		currentDelegate.jni_sendInviteMessage(_id, _message);


	}
     
	static public void KakaoManager_Purchase(String _item) {

		currentDelegate.jni_purchase(_item);

	}
	
	static public void KakaoManager_showUnityAds(String _adsName) {

		currentDelegate.jni_showAds(_adsName); 
		   

	}  
	
}
