// Stand-in for the Wanpu billing SDK's payment result callback.
package com.wanpu.pay;

import android.content.Context;

public interface PayResultListener {
	void onPayFinish(Context payViewContext, String order_id, int resultCode, String resultString,
			int payType, float amount, String goods_name);
}
