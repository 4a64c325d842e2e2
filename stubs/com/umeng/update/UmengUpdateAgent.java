// Stand-in for the Umeng update SDK: there is no update server, so it never offers an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		// Nothing is ever downloaded, on any network.
	}

	public static void update(Context context) {
		// No update server to ask: there is never a newer version to offer.
	}
}
