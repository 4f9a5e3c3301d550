// Stand-in for the Play licensing library and its licence server, which always refuses: no licence is granted here.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker {

	private static final int NOT_LICENSED = 0x0231;

	public LicenseChecker(Context context, ServerManagedPolicy policy, String encodedPublicKey) {
	}

	/**
	 * Refuses at once, without asking any server.
	 */
	public void checkAccess(LicenseCheckerCallback callback) {
		callback.dontAllow(NOT_LICENSED);
	}

	public void onDestroy() {
	}
}
