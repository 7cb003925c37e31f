/*
 * Immutable carrier for one payment request, set once by the constructor and then only read;
 * nothing is checked, so nulls or a non-positive amount pass through.
 */
package com.jalrelia.payment;

/** An order to pay; the amount is in whole fen. */
public class PaymentOrder {
	private final String merchantId, orderId, frontUrl, notifyUrl;
	/**
	 * 1250 here means 12.50 yuan.
	 */
	private final long amount;

	public PaymentOrder(String merchantId, String orderId, long amount, String frontUrl, String notifyUrl) {
		this.merchantId = merchantId;
		this.orderId = orderId;
		this.amount = amount;
		this.frontUrl = frontUrl;
		this.notifyUrl = notifyUrl;
	}

	public String getMerchantId() { return merchantId; }

	public String getOrderId() { return orderId; }

	public long getAmount() { return amount; }

	public String getFrontUrl() { return frontUrl; }

	public String getNotifyUrl() { return notifyUrl; }
}
