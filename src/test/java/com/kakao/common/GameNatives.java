// Stand-in for the game's C++ half: a Robolectric shadow of KakaoDelegate's native… methods
// (an activity's shadow, as Robolectric wants) that records each call, with its arguments, in order.
package com.kakao.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(KakaoDelegate.class)
public class GameNatives extends ShadowActivity {

	/**
	 * Static and shared across every delegate instance. Host.launch clears it, and the tests clear
	 * it again after their setup steps.
	 */
	public static final List<List<String>> calls = new ArrayList<List<String>>();

	private static void call(String... nameAndArguments) {
		// Arrays.asList wraps the varargs array, name first, keeping null arguments as null, and
		// compares element by element with the lists the tests build.
		calls.add(Arrays.asList(nameAndArguments));
	}

	@Implementation
	protected void nativeBillingFinshNotification(String purchaseData, String dataSignature) {
		call("nativeBillingFinshNotification", purchaseData, dataSignature);
	}

	@Implementation
	protected void nativeBillingSystemCancel() {
		call("nativeBillingSystemCancel");
	}

	@Implementation
	protected void nativeBillingSystemDisabled() {
		call("nativeBillingSystemDisabled");
	}

	@Implementation
	protected void nativShowAdsError() {
		call("nativShowAdsError");
	}

	@Implementation
	protected void nativShowAdsFinsh() {
		call("nativShowAdsFinsh");
	}

	@Implementation
	protected void nativeLoginComplete(String data) {
		call("nativeLoginComplete", data);
	}

	@Implementation
	protected void nativeLoginError(String data) {
		call("nativeLoginError", data);
	}

	@Implementation
	protected void nativeLocalUserComplete(String data, String token) {
		// token is kept as the second argument; the tests compare it with the saved access_token.
		call("nativeLocalUserComplete", data, token);
	}

	@Implementation
	protected void nativeLocalUserError(String data) {
		call("nativeLocalUserError", data);
	}

	@Implementation
	protected void nativeFriendCppFunc(String data) {
		// data is kept exactly as passed; the tests Base64-decode it themselves.
		call("nativeFriendCppFunc", data);
	}

	@Implementation
	protected void nativeAppFriendCppFunc(String data) {
		call("nativeAppFriendCppFunc", data);
	}

	@Implementation
	protected void nativeFriendLoadingFinish() {
		call("nativeFriendLoadingFinish");
	}

	@Implementation
	protected void nativeSendHeartComplete() {
		call("nativeSendHeartComplete");
	}

	@Implementation
	protected void nativeSendHeartFaile(String errorCode) {
		// errorCode arrives as text, for example "-402" when no receiver is given.
		call("nativeSendHeartFaile", errorCode);
	}

	@Implementation
	protected void nativeSenInviteComplete() {
		call("nativeSenInviteComplete");
	}

	@Implementation
	protected void nativeSendInviteFaile(String errorCode) {
		call("nativeSendInviteFaile", errorCode);
	}
}
