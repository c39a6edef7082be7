/*
 * Builds an OCast SSLConfig for mutual TLS from raw resources. Two CA certificates form an
 * in-memory trust store, and a keystore chosen by isClientCertType supplies the client key. Each
 * resource is read through Base64.InputStream before parsing. A GeneralSecurityException or
 * IOException is caught, the failure callback is handed to CallbackThreadHandler, and null is
 * returned, so callers must check for null.
 */
package tv.dalbenia.ocast;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.ocast.core.CallbackThreadHandler;
import org.ocast.core.SSLConfig;

public final class SslConfig {
	/**
	 * pass unlocks both the keystore file and its keys; callbackFailed runs only for the two
	 * caught exception types, while the IllegalStateException below and other runtime exceptions
	 * reach the caller.
	 */
	public static SSLConfig getSslConfig(Context context, char[] pass,boolean isClientCertType, Runnable callbackFailed) {
		try {
			// Configure the trusted CA certificates.
			CertificateFactory cFactory = CertificateFactory.getInstance(Constants.CERT_TYPE);

			Certificate rootCert = cFactory.generateCertificate(new Base64.InputStream(context.getResources().openRawResource(R.raw.data3)));
			Certificate genericCert = cFactory.generateCertificate(new Base64.InputStream(context.getResources().openRawResource(R.raw.data2)));

			KeyStore keyStore = KeyStore.getInstance(Constants.KEY_STORE_TYPE);
			// Loading with null creates an empty store, which then holds only the two CA entries.
			keyStore.load(null);
			keyStore.setCertificateEntry(Constants.ROOT_CA_CERT_ALIAS, rootCert);
			keyStore.setCertificateEntry(Constants.GENERIC_CA_CERT_ALIAS, genericCert);

			String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
			TrustManagerFactory factory = TrustManagerFactory.getInstance(tmfAlgorithm);
			factory.init(keyStore);
			final TrustManager[] trustManagers = factory.getTrustManagers();
			// Exactly one X509 trust manager is required, because the SSLConfig constructor takes
			// a single X509TrustManager.
			if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
				throw new IllegalStateException("Unexpected default trust managers: " + Arrays.toString(trustManagers));
			}
			X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

			// Configure the client certificate (for client authentication to server).
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());

			// true selects resource data and false selects data4; both are read as the same
			// keystore type with the same password.
			int resourceId = isClientCertType? R.raw.data:R.raw.data4;
			Base64.InputStream inputStream = new Base64.InputStream(context.getResources().openRawResource(resourceId));
			KeyStore ks = KeyStore.getInstance(Constants.KEY_STORE_TYPE);
			ks.load(inputStream, pass);
			keyManagerFactory.init(ks, pass);
			X509Certificate rootCertX509 = (X509Certificate) rootCert;
			X509Certificate genericCrtX509 = (X509Certificate) genericCert;
			// Checks the bundled CA pair against the new trust manager before the context is
			// built; a CertificateException here is a GeneralSecurityException, so it ends in the
			// failure callback and a null result.
			trustManager.checkServerTrusted(new X509Certificate[]{rootCertX509,genericCrtX509},Constants.KEY_STORE_TYPE);
			SSLContext sslContext = SSLContext.getInstance(Constants.SSL_PROTOCOL);
			// Configure the SSL context used for the SSL connection.
			sslContext.init(keyManagerFactory.getKeyManagers(), factory.getTrustManagers(), null);

			SSLParameters sslParameters = sslContext.getSupportedSSLParameters();
			sslParameters.setWantClientAuth(true);


			SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
			// Host names are checked with the platform's default HTTPS verifier.
			HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

			return new SSLConfig(trustManager, sslSocketFactory, hostnameVerifier);

        } catch (GeneralSecurityException | IOException e) {
			CallbackThreadHandler.callback(callbackFailed);
		}
		return null;
	}
}
