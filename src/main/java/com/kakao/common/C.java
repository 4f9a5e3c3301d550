package com.kakao.common;

// Kakao app settings: replace the placeholders with the app's own keys.
public class C {

	public static final String CLIENT_ID = "YOUR_KAKAO_CLIENT_ID";
	public static final String CLIENT_SECRET = "YOUR_KAKAO_CLIENT_SECRET";
	/**
	 * Holds the client id after "kakao", so keep it in step with CLIENT_ID.
	 */
	public static final String CLIENT_REDIRECT_URI = "kakaoYOUR_KAKAO_CLIENT_ID://exec";

	// name of the preferences that keep the access and refresh tokens
	public static final String PREF_KEY = "kakao_tokens";

}
