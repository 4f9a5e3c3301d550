// The start: the host's part (Host), the Kakao account filled, then KakaoManager's entry points called
// as the game's C++ half calls them, printing every native… call that comes back.
// Run: mvn test -Dtest=Example
package com.kakao.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.kakao.api.Kakao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Walks the entry points in the order the game would call them and prints each step's native
 * calls. It asserts nothing, so it fails only if a step throws.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

	/**
	 * Prints the calls recorded since the last print, then clears them, so each line shows only
	 * that step's calls.
	 */
	private static void print(String step) {
		System.out.println(step + " -> " + GameNatives.calls);
		GameNatives.calls.clear();
	}

	@Test
	public void run() throws Exception {
		// The Kakao stub answers login, LocalUser and the friends request from these statics, so
		// they are filled before the launch.
		Kakao.user = new JSONObject("{\"user_id\":7,\"nickname\":\"kal\"}");
		Kakao.appFriends = new JSONArray("[{\"user_id\":8,\"nickname\":\"lio\"}]");
		Kakao.friends = new JSONArray("[{\"user_id\":9,\"nickname\":\"mia\"}]");
		KakaoDelegate delegate = Host.launch().get();
		print("start, HasTokens " + KakaoManager.KakaoManager_HasTokens());

		KakaoManager.KakaoManager_LoginKakao();
		print("LoginKakao, HasTokens " + KakaoManager.KakaoManager_HasTokens());
		KakaoManager.KakaoManager_LocalUser();
		print("LocalUser");
		KakaoManager.KakaoManager_getFriendsKaKao();
		print("getFriendsKaKao");
		// 8 is the app friend's id; the stub accepts any non-empty receiver.
		KakaoManager.KakaoManager_SendHaertMsg("8", "kal");
		print("SendHaertMsg");
		// The stub refuses an empty receiver with STATUS_NO_RECEIVER, -402.
		KakaoManager.KakaoManager_SendInviteMsg("", "kal");
		print("SendInviteMsg to no one");
		KakaoManager.KakaoManager_SendEmailMessage("help@example.com", "Help", "It broke");
		print("SendEmailMessage, started " + shadowOf(delegate).getNextStartedActivity());

		KakaoManager.KakaoManager_Purchase("gem");
		Intent buy = shadowOf(delegate).getNextStartedActivity();
		// The purchase stays unpaid in PlayStore, so the buy intent's data is printed and nothing
		// is owned.
		print("Purchase, started for result " + shadowOf(delegate).getLastIntentSenderRequest().requestCode
				+ ": " + buy.getStringExtra("INAPP_PURCHASE_DATA"));
		// Replays the purchase screen closing without payment, under the same request code 1001.
		shadowOf(delegate).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
		print("the purchase screen cancelled");

		KakaoManager.KakaoManager_showUnityAds("reward");
		print("showUnityAds");
		// Logout runs last, so HasTokens prints false.
		KakaoManager.KakaoManager_Logout();
		print("Logout, HasTokens " + KakaoManager.KakaoManager_HasTokens());
	}
}
