// Stand-in for SDKBox, which hands the activity's events to its plugins: this one has no plugin, so it takes none.
package com.sdkbox.plugin;

import android.app.Activity;
import android.content.Intent;

public class SDKBox {

	public static void init(Activity activity) {
	}

	public static void onStart() {
	}

	public static void onStop() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static boolean onBackPressed() {
		return false;
	}
}
