/*
 * Runs UniPayment against the stub SDK and a local gateway: pay must build a signed auto-submit
 * form and keep it when a later pay fails, and refund must return true only when the gateway
 * accepts and throw otherwise.
 */
package com.jalrelia.payment.unipay;

import static org.junit.Assert.*;

import com.jalrelia.payment.PaymentOrder;
import com.jalrelia.payment.RefundOrder;
import com.sun.net.httpserver.HttpServer;
import com.unionpay.acp.sdk.Gateway;
import com.unionpay.acp.sdk.SDKConfig;
import org.junit.Test;

public class UniPaymentTest {

	@Test
	public void payBuildsSignedFormAndKeepsItOnFailure() {
		UniPayment payment = new UniPayment();
		assertTrue(payment.pay(new PaymentOrder("M1", "O1", 1250, "http://shop/return", "http://shop/notify")));
		String form = payment.getFormHTML();
		assertTrue(form.contains("action=\"" + SDKConfig.getConfig().getFrontRequestUrl() + "\""));
		assertTrue(form.contains("name=\"orderId\" value=\"O1\""));
		assertTrue(form.contains("name=\"txnAmt\" value=\"1250\""));
		assertTrue(form.contains("name=\"signature\" value=\""));
		// A null order fails and must leave the stored form as the very same object.
		assertFalse(payment.pay(null));
		assertSame(form, payment.getFormHTML());
	}

	@Test
	public void refundSucceedsOnlyWhenGatewayAccepts() throws Exception {
		HttpServer gateway = Gateway.start();
		try {
			assertTrue(new UniPayment().refund(new RefundOrder("M1", "R1", 1250, "http://shop/notify", "Q1")));
			// With no tradeNo the gateway refuses, and refund throws rather than returning false.
			Exception refused = assertThrows(Exception.class,
					() -> new UniPayment().refund(new RefundOrder("M1", "R2", 1250, "http://shop/notify", null)));
			assertEquals("其他应答码为失败请排查原因", refused.getMessage());
		} finally {
			gateway.stop(0);
		}
		// Once the server stops nothing answers, and refund throws a message unlike the refusal's.
		assertEquals("向服务器发出的请求失败", assertThrows(Exception.class,
				() -> new UniPayment().refund(new RefundOrder("M1", "R3", 1250, "http://shop/notify", "Q1"))).getMessage());
	}
}
