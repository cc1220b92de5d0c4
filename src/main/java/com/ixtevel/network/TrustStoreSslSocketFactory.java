/*
 * Builds a TLS SSLContext whose trust managers come from the given KeyStore, and has Apache
 * HttpClient's SSLSocketFactory hand out sockets from that context. The constructor runs in a
 * fixed order: it sets up the superclass with the same truststore, initialises a
 * TrustManagerFactory from it, then passes the trust managers into sslContext. Both
 * socket-creating overrides read that initialised context.
 */
package com.ixtevel.network;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Socket creation is delegated to an SSLContext built from the given truststore, not to the
 * superclass factory.
 */
public class TrustStoreSslSocketFactory extends SSLSocketFactory {
	/**
	 * Field initializers run before the constructor body, so a missing TLS provider surfaces as
	 * the declared NoSuchAlgorithmException.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");

	public TrustStoreSslSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// A null truststore selects the platform's default trusted certificates.
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// tmf.init must run before getTrustManagers, which needs an initialised factory.
		tmf.init(truststore);

		// No key managers are given, so no client certificate is presented.
		sslContext.init(null, tmf.getTrustManagers(), null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port,
			boolean autoClose) throws IOException, UnknownHostException {
		// Layers TLS over an already connected socket, as used through proxies.
		return sslContext.getSocketFactory().createSocket(socket, host, port,
				autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected TLS socket; the caller connects it afterwards.
		return sslContext.getSocketFactory().createSocket();
	}

}
