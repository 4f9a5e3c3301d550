// Stand-in for the Unity Ads SDK: init fetches one ad at once, and show plays it through to the end in the zone set.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

	private static IUnityAdsListener listener;
	private static boolean fetched;
	private static String zone;

	public static void init(Activity activity, String gameId, IUnityAdsListener adsListener) {
		listener = adsListener;
		fetched = true;
		listener.onFetchCompleted();
	}

	public static void changeActivity(Activity activity) {
	}

	public static boolean canShow() {
		return fetched;
	}

	public static boolean canShowAds() {
		return fetched;
	}

	public static void setZone(String zoneId) {
		zone = zoneId;
	}

	/**
	 * Synchronous here. The real SDK calls back later.
	 */
	public static void show() {
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(zone, false);
		listener.onHide();
	}
}
