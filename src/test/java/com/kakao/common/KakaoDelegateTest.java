/*
 * Robolectric tests that drive KakaoManager's static entry points against a KakaoDelegate launched
 * by Host, with the Kakao stub's static account and PlayStore as the server side. Each test checks
 * three things: the native calls GameNatives recorded, the token preferences, and what the stubs
 * kept. Host.launch resets the statics and clears the recorded calls, but it does not reset
 * Kakao.user or the friend lists, so a test sets those before the calls that answer with them.
 * signedIn adds a login, then clears the calls, so a test sees only the calls it makes after that.
 */
package com.kakao.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;

import com.kakao.api.Kakao;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class KakaoDelegateTest {

	/**
	 * These are the preferences the tests expect the delegate to keep access_token and
	 * refresh_token in, so a test can seed them before launch or check them after a call.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(C.PREF_KEY, Context.MODE_PRIVATE);
	}

	/**
	 * Builds one expected entry in the shape GameNatives records (method name, then the arguments
	 * in order), so whole lists compare with equals.
	 */
	private static List<String> call(String... nameAndArguments) {
		return Arrays.asList(nameAndArguments);
	}

	/**
	 * The user is set before the login because the Kakao stub's login answers with Kakao.user.
	 */
	private static void signedIn() throws Exception {
		Kakao.user = new JSONObject("{\"user_id\":7,\"nickname\":\"kal\"}");
		Host.launch();
		KakaoManager.KakaoManager_LoginKakao();
		GameNatives.calls.clear();
	}

	@Test
	public void startRestoresSavedTokensAndBindsBilling() {
		// commit() writes both tokens before the launch, so they are in place when the delegate
		// starts.
		prefs().edit().putString("access_token", "A").putString("refresh_token", "R").commit();
		Host.launch();
		assertTrue(KakaoManager.KakaoManager_HasTokens());
		assertEquals("A", KakaoDelegate.kakao_access_token);
		// assertSame expects the very PlayStore object that Host registered for the billing bind
		// intent, so the binding must have gone through that intent.
		assertSame(Host.store, KakaoDelegate.mService);
	}

	@Test
	public void loginAnswersTheUserAndSavesTokens() throws Exception {
		Kakao.user = new JSONObject("{\"user_id\":7,\"nickname\":\"kal\"}");
		Host.launch();
		assertFalse(KakaoManager.KakaoManager_HasTokens());
		KakaoManager.KakaoManager_LoginKakao();
		// The stub's login first issues fresh tokens, then answers onComplete with the user, so
		// exactly one call carrying the user's JSON text is expected.
		assertEquals(Arrays.asList(call("nativeLoginComplete", Kakao.user.toString())), GameNatives.calls);
		assertTrue(KakaoManager.KakaoManager_HasTokens());
		assertNotNull(prefs().getString("access_token", null));
	}

	@Test
	public void logoutAndUnregisterRemoveSavedTokens() throws Exception {
		signedIn();
		KakaoManager.KakaoManager_Logout();
		assertFalse(KakaoManager.KakaoManager_HasTokens());
		assertNull(prefs().getString("access_token", null));

		// A second login, so that Unregister starts signed in; the Kakao stub's unregister simply
		// runs its logout.
		KakaoManager.KakaoManager_LoginKakao();
		KakaoManager.KakaoManager_Unregister();
		assertFalse(KakaoManager.KakaoManager_HasTokens());
		assertNull(prefs().getString("refresh_token", null));
	}

	@Test
	public void localUserAnswersOnlyWhenSignedIn() throws Exception {
		Host.launch();
		KakaoManager.KakaoManager_LocalUser();
		// Unsigned, the stub answers localUser with onError(-401). The test expects that error to
		// reach the game as no call at all.
		assertTrue(GameNatives.calls.isEmpty());

		KakaoManager.KakaoManager_LoginKakao();
		GameNatives.calls.clear();
		KakaoManager.KakaoManager_LocalUser();
		// The token handed to the game must equal the access_token that was saved to the
		// preferences.
		assertEquals(Arrays.asList(call("nativeLocalUserComplete", Kakao.user.toString(),
				prefs().getString("access_token", null))), GameNatives.calls);
	}

	@Test
	public void friendsArriveOneByOneInBase64ThenTheFinish() throws Exception {
		Kakao.appFriends = new JSONArray("[{\"user_id\":1},{\"user_id\":2}]");
		Kakao.friends = new JSONArray("[{\"user_id\":3}]");
		signedIn();
		KakaoManager.KakaoManager_getFriendsKaKao();
		// Two app friends plus one other friend give four calls: one per friend, app friends first
		// in array order, then the finish.
		assertEquals(4, GameNatives.calls.size());
		String[] expected = { "nativeAppFriendCppFunc", "[{\"user_id\":1}]", "nativeAppFriendCppFunc",
				"[{\"user_id\":2}]", "nativeFriendCppFunc", "[{\"user_id\":3}]" };
		for (int i = 0; i < 3; i++) {
			List<String> call = GameNatives.calls.get(i);
			assertEquals(expected[2 * i], call.get(0));
			// Each argument is Base64 of a one-element JSON array. For i = 1 the name is
			// expected[2] = nativeAppFriendCppFunc, and the decoded text is [{"user_id":2}].
			assertEquals(expected[2 * i + 1], new String(Base64.getDecoder().decode(call.get(1))));
		}
		assertEquals(call("nativeFriendLoadingFinish"), GameNatives.calls.get(3));

		Kakao.appFriends = new JSONArray();
		Kakao.friends = new JSONArray();
		GameNatives.calls.clear();
		KakaoManager.KakaoManager_getFriendsKaKao();
		// Empty lists still end the loading, with no per-friend call.
		assertEquals(Arrays.asList(call("nativeFriendLoadingFinish")), GameNatives.calls);

		// a failed request finishes the loading too
		KakaoManager.KakaoManager_Logout();
		// Clearing after Logout drops whatever that call recorded, so only the failed friends
		// request is counted.
		GameNatives.calls.clear();
		KakaoManager.KakaoManager_getFriendsKaKao();
		assertEquals(Arrays.asList(call("nativeFriendLoadingFinish")), GameNatives.calls);
	}

	@Test
	public void heartAndInviteMessagesUseTheirTemplates() throws Exception {
		signedIn();
		KakaoManager.KakaoManager_SendHaertMsg("77", "kal");
		KakaoManager.KakaoManager_SendInviteMsg("78", "lio");
		KakaoManager.KakaoManager_SendHaertMsg("", "kal");
		KakaoManager.KakaoManager_SendInviteMsg("", "lio");

		// STATUS_NO_RECEIVER is -402, so the expected failure argument is the string "-402".
		String failure = String.valueOf(Kakao.STATUS_NO_RECEIVER);
		assertEquals(Arrays.asList(call("nativeSendHeartComplete"), call("nativeSenInviteComplete"),
				call("nativeSendHeartFaile", failure), call("nativeSendInviteFaile", failure)),
				GameNatives.calls);
		// Only two messages are stored, because the stub refuses an empty receiver before it
		// records anything.
		assertEquals(2, Kakao.sentLinkMessages.size());
		Object[] heart = Kakao.sentLinkMessages.get(0);
		Object[] invite = Kakao.sentLinkMessages.get(1);
		// Hearts go through template 3532 and invites through 3533. Both carry sender_name kakao,
		// tag1 "1" and the nick argument as sender_nick.
		assertEquals(Arrays.asList("77", "3532", Map.of("sender_name", "kakao", "tag1", "1", "sender_nick", "kal")),
				Arrays.asList(heart));
		assertEquals(Arrays.asList("78", "3533", Map.of("sender_name", "kakao", "tag1", "1", "sender_nick", "lio")),
				Arrays.asList(invite));
	}

	@Test
	public void supportEmailOpensAChooserOfMailApps() {
		KakaoDelegate delegate = Host.launch().get();
		KakaoManager.KakaoManager_SendEmailMessage("help@example.com", "Help", "It broke");
		Intent chooser = shadowOf(delegate).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real mail intent in EXTRA_INTENT. The type message/rfc822 limits
		// the choice to mail apps.
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("message/rfc822", email.getType());
		assertEquals("help@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Help", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String text = email.getStringExtra(Intent.EXTRA_TEXT);
		// The body comes first, then a blank line, then two fixed Korean labels whose values the
		// test does not pin.
		assertTrue(text.startsWith("It broke\n\n답변받을 이메일 주소 : "));
		assertTrue(text.contains("문의 내용 : "));
	}

	// starts a purchase of sku and answers the buy intent's purchase data
	private static String purchase(KakaoDelegate delegate, String sku) throws Exception {
		KakaoManager.KakaoManager_Purchase(sku);
		// 1001 is the request code the purchase result must come back with. The shadow records the
		// intent sender request and starts the buy intent, which getNextStartedActivity then
		// returns.
		ShadowActivity.IntentSenderRequest request = shadowOf(delegate).getLastIntentSenderRequest();
		assertEquals(1001, request.requestCode);
		String data = shadowOf(delegate).getNextStartedActivity().getStringExtra("INAPP_PURCHASE_DATA");
		assertEquals(sku, new JSONObject(data).getString("productId"));
		// The delegate must pass its payLoad_uid as the developer payload, because later results
		// are matched against it.
		assertEquals(delegate.payLoad_uid, new JSONObject(data).getString("developerPayload"));
		return data;
	}

	private static int owned() throws Exception {
		// Asks PlayStore directly how many purchases are owned. The stub ignores the version,
		// package name and continuation token.
		return Host.store.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").size();
	}

	@Test
	public void purchaseOfAnOwnedItemHandsOnAndConsumesWhatIsOwned() throws Exception {
		KakaoDelegate delegate = Host.launch().get();
		String data = purchase(delegate, "gem");
		Host.store.pay(data, "sig");
		// pay() only changes the store's state, so the delegate is not told and records nothing.
		assertTrue(GameNatives.calls.isEmpty());

		KakaoManager.KakaoManager_Purchase("gem");
		// Buying an owned sku gets response 7 from the store. The test expects the disabled
		// notice, then the owned purchase handed on and consumed, which leaves 0 owned.
		assertEquals(Arrays.asList(call("nativeBillingSystemDisabled"), call("nativeBillingFinshNotification", data, "sig")),
				GameNatives.calls);
		assertEquals(0, owned());
	}

	@Test
	public void purchaseResultFinishesOnlyAMatchingPayload() throws Exception {
		KakaoDelegate delegate = Host.launch().get();
		String data = purchase(delegate, "gem");
		// other is the same purchase with a payload that no longer matches.
		String other = data.replace(delegate.payLoad_uid, "forged");
		// Paying first gives the matching result a purchase to consume, which the final owned() of
		// 0 confirms.
		Host.store.pay(data, "sig");

		for (String purchaseData : new String[] { other, "not json", data }) {
			shadowOf(delegate).callOnActivityResult(1001, Activity.RESULT_OK,
					new Intent().putExtra("INAPP_PURCHASE_DATA", purchaseData).putExtra("INAPP_DATA_SIGNATURE", "sig"));
		}
		shadowOf(delegate).callOnActivityResult(1001, Activity.RESULT_CANCELED, new Intent());
		// The results in order: the forged payload cancels, unparsable data cancels, the matching
		// data finishes with its signature, and RESULT_CANCELED cancels.
		assertEquals(Arrays.asList(call("nativeBillingSystemCancel"), call("nativeBillingSystemCancel"),
				call("nativeBillingFinshNotification", data, "sig"), call("nativeBillingSystemCancel")),
				GameNatives.calls);
		assertEquals(0, owned());
	}

	@Test
	public void rewardedVideoFinishes() {
		Host.launch();
		KakaoManager.KakaoManager_showUnityAds("reward");
		// The single expected call also shows that the launch itself, including UnityAds init's
		// fetch callback, records no native call.
		assertEquals(Arrays.asList(call("nativShowAdsFinsh")), GameNatives.calls);
	}

	@Test
	public void destroyUnbindsBillingAndARecreatedActivityBindsAgain() {
		ActivityController<KakaoDelegate> first = Host.launch();
		ServiceConnection connection = KakaoDelegate.mServiceConn;
		first.pause().stop().destroy();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Destroying the activity must unbind the connection that it bound.
		assertTrue(app.getUnboundServiceConnections().contains(connection));

		// recreated in the same process
		Robolectric.buildActivity(KakaoDelegate.class).setup().pause().stop().destroy();
		// Built directly, not through Host.launch, so the statics still hold the first activity's
		// values, as in a live process. The second unbound connection must be a new one.
		assertEquals(2, app.getUnboundServiceConnections().size());
		assertNotSame(connection, app.getUnboundServiceConnections().get(1));
	}
}
