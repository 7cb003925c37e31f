// Stand-in for the UnionPay ACP SDK's settings, written from UniPayment's calls: reads acp_sdk.properties.
package com.unionpay.acp.sdk;

import java.io.*;
import java.util.Properties;

public class SDKConfig {
	private static final SDKConfig config = new SDKConfig();
	private final Properties properties = new Properties();

	public static SDKConfig getConfig() {
		return config;
	}

	public void loadPropertiesFromSrc() {
		try (InputStream in = SDKConfig.class.getClassLoader().getResourceAsStream("acp_sdk.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String getFrontRequestUrl() {
		return get("frontRequestUrl");
	}

	public String getBackRequestUrl() {
		return get("backRequestUrl");
	}

	String get(String key) {
		return properties.getProperty(key);
	}
}
