// Stand-in for the Cocos2d-x engine's activity: a plain Activity with no game view; it loads no native library.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

	/**
	 * Loads nothing here, unlike the engine.
	 */
	protected void onLoadNativeLibraries() {
	}
}
