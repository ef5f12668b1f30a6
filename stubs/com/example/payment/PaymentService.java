/*
 * paidForTest is static and volatile, so one setPaidForTest call affects every later pay call on
 * any thread until it is reset.
 */
package com.example.payment;

import android.app.Activity;

/**
 * Stand-in for the third-party payment SDKs (AliPay, WeChat Pay), which are not rebuilt here: it
 * always answers unpaid; only a test's own call may set it to paid.
 *
 * pay blocks the calling thread like a payment SDK call, so callers run it off the main thread.
 * It answers PAID or UNPAID; nothing is charged and payInfo is not sent anywhere.
 */
public class PaymentService {

	public static final String PAID = "PAID";
	public static final String UNPAID = "UNPAID";

	private static volatile boolean paidForTest = false;

	/**
	 * @param payInfo
	 *            the pay data the shop server returned for the order
	 * @return PAID only after setPaidForTest(true), otherwise UNPAID
	 */
	public static String pay(Activity activity, String payInfo) {
		return paidForTest ? PAID : UNPAID;
	}

	/** Test hook: makes later pay calls answer PAID (true) or UNPAID (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}
}
