// Stand-in for the Umeng feedback SDK's listener interface.
package com.umeng.fb.util;

import android.app.Activity;

import java.util.Map;

public interface FeedBackListener {
	void onSubmitFB(Activity activity);

	void onResetFB(Activity activity, Map<String, String> oldMap, Map<String, String> newMap);
}
