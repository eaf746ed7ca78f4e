package com.gfan.sdk.pay;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for GFan's billing service: no payment is ever made. Every order is answered unpaid,
 * on the main thread, unless a test has called setPaid(true).
 */
public class GFanPay {
	public interface PayListener {
		public void onPayResult(boolean paid, String msg);
	}

	private static boolean sPaid = false;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void pay(String amount, String product, int num, final PayListener listener) {
		final boolean paid = sPaid;
		final String msg = paid ? "" : "支付未完成：" + amount + "机锋券 / " + num + product;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onPayResult(paid, msg);
			}
		});
	}
}
