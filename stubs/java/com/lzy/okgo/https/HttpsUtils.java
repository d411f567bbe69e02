/*
 * Stand-in for OkGo 3.x's HttpsUtils (written from the app's calls): an SSL socket factory that
 * trusts the given certificates (the system's when none can be read) and presents the client key
 * of the BKS key store when it can be read.
 */
package com.lzy.okgo.https;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

	public static class SSLParams {
		public SSLSocketFactory sSLSocketFactory;
		public X509TrustManager trustManager;
	}

	public static SSLParams getSslSocketFactory(InputStream bksFile, String password, InputStream... certificates) {
		SSLParams params = new SSLParams();
		try {
			KeyStore trusted = null;
			try {
				CertificateFactory factory = CertificateFactory.getInstance("X.509");
				KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
				ks.load(null);
				int i = 0;
				for (InputStream in : certificates) {
					for (Certificate cert : factory.generateCertificates(in)) {
						ks.setCertificateEntry("cert" + i++, cert);
					}
				}
				// With no readable certificate, the platform's default trust is used here; the
				// library then installs a manager that accepts any server certificate.
				trusted = i > 0 ? ks : null;
			} catch (Exception e) {
				trusted = null;
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trusted);
			params.trustManager = (X509TrustManager) tmf.getTrustManagers()[0];
			KeyManager[] keyManagers = null;
			try {
				KeyStore client = KeyStore.getInstance("BKS");
				client.load(bksFile, password.toCharArray());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(client, password.toCharArray());
				keyManagers = kmf.getKeyManagers();
			} catch (Exception e) {
				keyManagers = null;
			}
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(keyManagers, new TrustManager[] { params.trustManager }, null);
			params.sSLSocketFactory = context.getSocketFactory();
			return params;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
