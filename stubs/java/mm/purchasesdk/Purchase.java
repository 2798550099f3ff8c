/*
 * Stand-in for the China Mobile MM billing SDK (mm.purchasesdk.Purchase). No billing service can be
 * had here, so every order answers unpaid. Only a test's own call to setPaidForTest may make the
 * next orders answer paid.
 */
package mm.purchasesdk;

import android.content.Context;

import java.util.HashMap;

public class Purchase {
	public static final int INIT_OK = 100;
	public static final int ORDER_OK = 102;
	public static final int NOT_PAID = 401;

	private static final Purchase instance = new Purchase();
	private static boolean paid;

	public static Purchase getInstance() {
		return instance;
	}

	/** Tests only: makes later orders answer paid (true) or unpaid again (false). */
	public static void setPaidForTest(boolean isPaid) {
		paid = isPaid;
	}

	public void init(Context context, OnPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void order(Context context, String paycode, OnPurchaseListener listener) {
		if (!paid) {
			listener.onBillingFinish(NOT_PAID, null);
			return;
		}
		HashMap<String, String> result = new HashMap<String, String>();
		result.put("Paycode", paycode);
		result.put("OrderId", "LOCAL" + System.currentTimeMillis());
		listener.onBillingFinish(ORDER_OK, result);
	}

	public static String getReason(int code) {
		switch (code) {
		case INIT_OK:
			return "初始化成功";
		case ORDER_OK:
			return "订购成功";
		default:
			return "未付费";
		}
	}
}
