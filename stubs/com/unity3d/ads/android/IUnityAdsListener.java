// Stand-in for the Unity Ads SDK's listener (see UnityAds).
package com.unity3d.ads.android;

public interface IUnityAdsListener {

	void onHide();

	void onShow();

	void onVideoStarted();

	void onVideoCompleted(String key, boolean skip);

	void onFetchCompleted();

	void onFetchFailed();
}
