// The host's part for the example and the tests: as a new process on a device would be, with the Play Store
// stand-in answering the billing bind intent, it launches KakaoDelegate under Robolectric.
package com.kakao.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.PlayStore;
import com.kakao.api.Kakao;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class Host {

	public static PlayStore store;

	/**
	 * Returns the controller after setup, so the activity has already run onCreate, onStart and
	 * onResume.
	 */
	public static ActivityController<KakaoDelegate> launch() {
		// statics that a new process would not have
		KakaoManager.kakao = null;
		KakaoDelegate.kakao_access_token = null;
		KakaoDelegate.mService = null;
		KakaoDelegate.mServiceConn = null;
		GameNatives.calls.clear();
		Kakao.sentLinkMessages.clear();

		Application app = RuntimeEnvironment.getApplication();
		// A new store for each launch, so no purchase stays owned from an earlier test.
		store = new PlayStore(app);
		// Binding the Play Store intent then connects to this store instead of failing.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(PlayStore.BIND).setPackage(PlayStore.PACKAGE),
				new ComponentName(PlayStore.PACKAGE, PlayStore.class.getName()), store);
		return Robolectric.buildActivity(KakaoDelegate.class).setup();
	}
}
