// Stand-in for the Wanpu billing SDK: there is no billing service, so every payment is answered
// as unpaid (resultCode -1; 0 would mean paid and is never given).
package com.wanpu.pay;

import android.content.Context;
import android.widget.Toast;

public class PayConnect {
	private static PayConnect instance;

	private PayConnect() {
	}

	public static synchronized PayConnect getInstance(Context context) {
		if (instance == null) {
			instance = new PayConnect();
		}
		return instance;
	}

	public void pay(Context context, String orderId, String userId, int price, String goodsName,
			String goodsDesc, String notifyUrl, PayResultListener listener) {
		if (listener != null) {
			listener.onPayFinish(context, orderId, -1, "未支付", 0, price, goodsName);
		}
		Toast.makeText(context, "支付未完成", Toast.LENGTH_SHORT).show();
	}

	public void closePayView(Context context) {
		// No pay view was opened: nothing to close.
	}

	public void confirm(String orderId, int payType) {
		// Nothing was paid: nothing to confirm.
	}
}
