// Stand-in for the UnionPay ACP SDK's message service, written from UniPayment's calls: signs, checks,
// posts and renders ACP messages with the JDK alone.
package com.unionpay.acp.sdk;

import java.io.*;
import java.net.*;
import java.security.*;
import java.security.cert.*;
import java.util.*;

public class AcpService {

	/** A copy of data without null fields, plus certId and signature, signed by the settings' merchant key. */
	public static Map<String, String> sign(Map<String, String> data, String encoding) throws Exception {
		return sign(data, encoding, SDKConfig.getConfig().get("signCert.path"), SDKConfig.getConfig().get("signCert.password"));
	}

	static Map<String, String> sign(Map<String, String> data, String encoding, String keyPath, String password) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keyPath)) {
			store.load(in, password.toCharArray());
		}
		String alias = store.aliases().nextElement();
		Map<String, String> signed = new HashMap<>(data);
		// Only null values are dropped here; the ACP SDK's sign also drops blank values and trims
		// the rest, so an empty field is signed and sent by this stub but not by the SDK.
		signed.values().removeIf(Objects::isNull);
		signed.put("certId", ((X509Certificate) store.getCertificate(alias)).getSerialNumber().toString());
		Signature signature = Signature.getInstance("SHA256withRSA");
		signature.initSign((PrivateKey) store.getKey(alias, password.toCharArray()));
		signature.update(join(signed, null).getBytes(encoding));
		signed.put("signature", Base64.getEncoder().encodeToString(signature.sign()));
		return signed;
	}

	public static boolean validate(Map<String, String> data, String encoding) throws IOException {
		return validate(data, encoding, SDKConfig.getConfig().get("validateCert.path"));
	}

	static boolean validate(Map<String, String> data, String encoding, String certPath) throws IOException {
		try (InputStream in = new FileInputStream(certPath)) {
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initVerify(CertificateFactory.getInstance("X.509").generateCertificate(in));
			signature.update(join(data, null).getBytes(encoding));
			return data.containsKey("signature") && signature.verify(Base64.getDecoder().decode(data.get("signature")));
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}

	public static String createAutoFormHtml(String url, Map<String, String> data, String encoding) {
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"" + encoding
				+ "\"></head><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"" + url + "\">");
		for (Map.Entry<String, String> field : data.entrySet()) {
			html.append("<input type=\"hidden\" name=\"" + field.getKey() + "\" value=\"" + field.getValue() + "\"/>");
		}
		return html.append("</form></body></html>").toString();
	}

	/** The reply's fields; none when nothing answers 200 with a body. */
	public static Map<String, String> post(Map<String, String> data, String url, String encoding) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.getOutputStream().write(join(data, encoding).getBytes(encoding));
			if (connection.getResponseCode() == 200) {
				return parse(read(connection.getInputStream(), encoding), encoding);
			}
		} catch (IOException nothingAnswered) {
		}
		return new HashMap<>();
	}

	/** Sorted name=value pairs: URL-encoded, or with no encoding the signed text. */
	static String join(Map<String, String> data, String encoding) throws IOException {
		StringJoiner text = new StringJoiner("&");
		for (Map.Entry<String, String> field : new TreeMap<>(data).entrySet()) {
			if (encoding != null || !field.getKey().equals("signature")) {
				text.add(field.getKey() + "=" + (encoding == null ? field.getValue() : URLEncoder.encode(field.getValue(), encoding)));
			}
		}
		return text.toString();
	}

	static Map<String, String> parse(String text, String encoding) throws IOException {
		Map<String, String> data = new HashMap<>();
		for (String pair : text.split("&")) {
			if (pair.indexOf('=') > 0) {
				data.put(pair.substring(0, pair.indexOf('=')), URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), encoding));
			}
		}
		return data;
	}

	static String read(InputStream in, String encoding) {
		Scanner scanner = new Scanner(in, encoding).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}
}
