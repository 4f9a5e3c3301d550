// Stand-in for the Kakao SDK and the Kakao server behind it: the server's one account is held in memory
// and filled by the host. Signed in means that this client holds tokens; every call but login needs it,
// and answers onError with a JSON status otherwise.
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Kakao {

	public enum LogLevel {
		Debug
	}

	public interface KakaoTokenListener {
		void onSetTokens(String accessToken, String refreshToken);
	}

	public static final int STATUS_NOT_SIGNED_IN = -401;
	public static final int STATUS_NO_RECEIVER = -402;

	// the server's account: the user (user_id, nickname), the friends who play and the others
	public static JSONObject user = new JSONObject();
	public static JSONArray appFriends = new JSONArray();
	public static JSONArray friends = new JSONArray();
	// the link messages that the server took: { receiver id, template id, meta info }
	public static final List<Object[]> sentLinkMessages = new ArrayList<Object[]>();

	private KakaoTokenListener tokenListener;
	private String accessToken;
	private String refreshToken;

	public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
	}

	public void setLogLevel(LogLevel level) {
	}

	public void setTokenListener(KakaoTokenListener listener) {
		tokenListener = listener;
	}

	public void setTokens(String accessToken, String refreshToken) {
		this.accessToken = accessToken;
		this.refreshToken = refreshToken;
	}

	public boolean hasTokens() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
	}

	public void login(Activity activity, KakaoResponseHandler handler) {
		// Issues fresh tokens at once. The real SDK signs in through the Kakao app or web page
		// first.
		issueTokens(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		if (signedIn(handler)) {
			handler.onComplete(200, 0, user);
		}
	}

	public void localUser(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			handler.onComplete(200, 0, user);
		}
	}

	public void friends(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			handler.onComplete(200, 0, new JSONObject(
					Map.of("app_friends_info", appFriends, "friends_info", friends)));
		}
	}

	public void logout(KakaoResponseHandler handler) {
		if (signedIn(handler)) {
			issueTokens(null, null);
			handler.onComplete(200, 0, new JSONObject());
		}
	}

	public void unregister(KakaoResponseHandler handler) {
		logout(handler);
	}

	public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId,
			String templateId, Map<String, Object> metaInfo) {
		if (!signedIn(handler)) {
			return;
		}
		if (TextUtils.isEmpty(receiverId)) {
			handler.onError(400, STATUS_NO_RECEIVER, status(STATUS_NO_RECEIVER));
			return;
		}
		sentLinkMessages.add(new Object[] { receiverId, templateId, metaInfo });
		handler.onComplete(200, 0, new JSONObject());
	}

	private void issueTokens(String accessToken, String refreshToken) {
		setTokens(accessToken, refreshToken);
		if (tokenListener != null) {
			tokenListener.onSetTokens(accessToken, refreshToken);
		}
	}

	private boolean signedIn(KakaoResponseHandler handler) {
		handler.onStart();
		if (!hasTokens()) {
			handler.onError(401, STATUS_NOT_SIGNED_IN, status(STATUS_NOT_SIGNED_IN));
		}
		return hasTokens();
	}

	private static JSONObject status(int status) {
		return new JSONObject(Map.of("status", status));
	}
}
