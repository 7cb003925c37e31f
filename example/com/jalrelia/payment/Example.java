package com.jalrelia.payment;

import com.jalrelia.payment.unipay.UniPayment;

/**
 * The library's start: "pay MERID ORDERID AMOUNT" prints the form, "refund MERID REFUNDID AMOUNT QUERYID" the result.
 */
public class Example {
	public static void main(String[] args) {
		UniPayment payment = new UniPayment();
		if ("pay".equals(args[0])) {
			System.out.println(payment.pay(new PaymentOrder(args[1], args[2], Long.parseLong(args[3]),
					"http://shop.example.com/return", "http://shop.example.com/notify")));
			System.out.println(payment.getFormHTML());
		} else {
			try {
				System.out.println(payment.refund(new RefundOrder(args[1], args[2], Long.parseLong(args[3]),
						"http://shop.example.com/notify", args[4])));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}
	}
}
