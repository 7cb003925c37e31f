package com.jalrelia.payment;

/** A refund of the paid order whose queryId is tradeNo; the amount is in whole fen. */
public class RefundOrder {
	private final String merchantId, refundId, notifyUrl, tradeNo;
	private final long amount;

	public RefundOrder(String merchantId, String refundId, long amount, String notifyUrl, String tradeNo) {
		this.merchantId = merchantId;
		this.refundId = refundId;
		this.amount = amount;
		this.notifyUrl = notifyUrl;
		this.tradeNo = tradeNo;
	}

	public String getMerchantId() { return merchantId; }

	public String getRefundId() { return refundId; }

	public long getAmount() { return amount; }

	public String getNotifyUrl() { return notifyUrl; }

	public String getTradeNo() { return tradeNo; }
}
