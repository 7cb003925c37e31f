// Stand-in for the UnionPay gateway: serves the URLs of acp_sdk.properties on this machine, checks
// requests against merchant.cer and signs its replies with gateway.p12.
package com.unionpay.acp.sdk;

import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.*;
import java.util.*;

public class Gateway {

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Gateway serves " + SDKConfig.getConfig().getBackRequestUrl() + " and the front URL");
	}

	/** Starts serving; the caller stops the server. */
	public static HttpServer start() throws IOException {
		SDKConfig.getConfig().loadPropertiesFromSrc();
		URL back = new URL(SDKConfig.getConfig().getBackRequestUrl());
		HttpServer server = HttpServer.create(new InetSocketAddress(back.getHost(), back.getPort()), 0);
		server.createContext("/", exchange -> {
			try {
				Map<String, String> request = AcpService.parse(AcpService.read(exchange.getRequestBody(), "UTF-8"), "UTF-8");
				boolean holds = AcpService.validate(request, "UTF-8", "stubs/merchant.cer");
				String body = "<p>Signature " + (holds ? "holds" : "does not hold") + "; orderId "
						+ request.get("orderId") + ", txnAmt " + request.get("txnAmt");
				// Other paths, the front URL among them, get only this report page, where the real
				// front URL shows a payment page.
				if (exchange.getRequestURI().getPath().equals(back.getPath())) {
					Map<String, String> reply = new HashMap<>();
					reply.put("orderId", request.get("orderId"));
					String why = !holds ? "signature does not hold" : request.getOrDefault("origQryId", "").isEmpty() ? "no origQryId" : null;
					reply.put("respCode", why == null ? "00" : "01");
					reply.put("respMsg", why);
					reply.put("queryId", why == null ? UUID.randomUUID().toString() : null);
					body = AcpService.join(AcpService.sign(reply, "UTF-8", "stubs/gateway.p12", "changeit"), "UTF-8");
				}
				exchange.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
				exchange.sendResponseHeaders(200, 0);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body.getBytes("UTF-8"));
				}
			} catch (Exception e) {
				throw new IOException(e);
			}
		});
		server.start();
		return server;
	}
}
