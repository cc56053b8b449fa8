/*
 * Builds TLS socket factories and an Apache HTTP client that check certificates with a trust
 * manager built from a given keystore and check hostnames strictly. The static helpers build that
 * keystore either empty or holding one certificate read from a bundled asset. When a step fails
 * they fall back to the library's default SSL socket factory or a default client. Each instance
 * keeps its own TLS context, set up in the constructor with the delegating trust manager. Both
 * socket-creation overrides and fixHttpsURLConnection take sockets from that context rather than
 * from the parent factory. Errors in the helpers are printed and swallowed, so callers get an
 * object or a possibly null keystore rather than an exception.
 */
package com.branoro.msmartsdk.common.externalLibs.asyncHttp;

import com.branoro.msmartsdk.openapi.MSmartSDK;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * @Brief: SSLSocketFactory class
 */
public class MySSLSocketFactory extends SSLSocketFactory {
	/**
	 * Created when the instance is built, after the parent constructor has run; a missing TLS
	 * provider makes construction throw NoSuchAlgorithmException.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");

	/**
	 * 构造SSLSocketFactory对象
	 * 
	 * @param truststore
	 * @throws NoSuchAlgorithmException
	 * @throws KeyManagementException
	 * @throws KeyStoreException
	 * @throws UnrecoverableKeyException
	 */
	public MySSLSocketFactory(KeyStore truststore)
			throws NoSuchAlgorithmException, KeyManagementException,
			KeyStoreException, UnrecoverableKeyException {
		super(truststore);
		MyX509TrustManager tm= new MyX509TrustManager(truststore);
		// No key managers are passed, so this context presents no client certificate; peer checks
		// go through the delegating trust manager built from the same truststore.
		sslContext.init(null, new TrustManager[] { tm }, new SecureRandom());

		// createSocket(Socket, ...) applies this strict verifier after wrapping the connected
		// socket.
		setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	}

	/**
	 * 通过服务器证书生成keystore
	 * @param cert
	 * @return
	 */
	public static KeyStore getKeystoreOfCA(InputStream cert){
		
		// Load CAs from an InputStream
		// (could be from a resource or ByteArrayInputStream or ...)
		
		// Create a KeyStore containing our trusted CAs
		InputStream caInput = null;
		// Stays null if the stream cannot be parsed as an X.509 certificate; the keystore steps
		// below still run.
		Certificate ca = null;
		try {
		    CertificateFactory cf = CertificateFactory.getInstance("X.509");            
		    caInput = new BufferedInputStream(cert);
		    try {
		        ca = cf.generateCertificate(caInput);

		    } catch (CertificateException e) {
		    	e.printStackTrace();
		    }
		} catch (CertificateException e) {
			e.printStackTrace();
		} finally {
		    // Closing the buffered wrapper also closes the caller's stream passed in as cert.
		    try {
		        if (caInput != null) {
		        	caInput.close();
		        }
		    } catch (IOException e) {
		    	e.printStackTrace();
		    }
		}
		
		String keyStoreType = KeyStore.getDefaultType();
		
		KeyStore keyStore=null;
		try {
			keyStore= KeyStore.getInstance(keyStoreType);
			// Loading with a null stream and password gives an empty keystore, which must be done
			// before any entry can be set.
			keyStore.load(null, null);
			keyStore.setCertificateEntry("midea_crt", ca);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		// May be null if the keystore cannot be created; errors are printed, not thrown.
		return keyStore;
	}
	
	/**
	 * 生成默认类型的空keystore
	 * @return
	 */
	public static KeyStore  getKeystore(){
		KeyStore trustStore = null;
		try {
			
			
			String keyStoreType = KeyStore.getDefaultType();
			trustStore = KeyStore.getInstance(keyStoreType);
			
			trustStore.load(null,null);
			
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return trustStore;
	}

	public static SSLSocketFactory getFixedSocketFactory() {
		SSLSocketFactory factory;
		try {
			// Builds the trust manager from an empty keystore that holds no certificates.
			factory = new MySSLSocketFactory(getKeystore());
			
		} catch (Throwable t) {
			t.printStackTrace();
			// Any Throwable, errors included, falls back to the library's default SSL factory.
			factory = SSLSocketFactory.getSocketFactory();
		}
		return factory;
	}
	
	public static SSLSocketFactory getSSLSocketFactory(){
		SSLSocketFactory factory;
		try {
			 // Reads the certificate from the app assets through the SDK singleton's context; a
			 // missing asset throws IOException and leads to the default factory below.
			 InputStream is= MSmartSDK.getInstance().getAppContext().getAssets().open("iot4.branoro.com.cn.crt");
			
			
			factory = new MySSLSocketFactory(getKeystoreOfCA(is));
		} catch (Exception e) {
			
			e.printStackTrace();
			factory = SSLSocketFactory.getSocketFactory();
		}
		return factory;
	}

	public static org.apache.http.impl.client.DefaultHttpClient getNewHttpClient(KeyStore keyStore) {
		
		org.apache.http.impl.client.DefaultHttpClient ret;
		try {
			SSLSocketFactory sf = new MySSLSocketFactory(keyStore);
			
			SchemeRegistry registry = new SchemeRegistry();
			// Only http on port 80 and https on port 443 (through this factory) are registered.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));
			
			final HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, "UTF-8");
			// The thread-safe pool lets one client serve concurrent requests.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
			ret = new DefaultHttpClient(ccm, params);
		} catch (Exception e) {
			
			// Any failure yields a default client, which uses neither the given keystore nor the
			// protocol settings above.
			ret = new DefaultHttpClient();
		}
		
		return ret;
	}

	/**
	 * 委托给keystore的X509 trust manager；找不到时拒绝所有证书
	 */
	class MyX509TrustManager implements X509TrustManager {

		/**
		 * Null when no X509 manager was found or the factory failed; both check methods then
		 * reject every chain, and getAcceptedIssuers returns null.
		 */
		X509TrustManager myanager;
		public MyX509TrustManager(KeyStore store){
			
			try
			{
				
				TrustManagerFactory factory = TrustManagerFactory.getInstance("X509");
				
				factory.init(store);
				
				// Only the first X509TrustManager returned is kept.
				for(TrustManager  trustManager :factory.getTrustManagers())
				{
					if( trustManager instanceof X509TrustManager)
					{
						myanager =(X509TrustManager) trustManager;
						return;
					
					}
				}
			}
			catch(Exception ex){
				
				ex.printStackTrace();
			}

		}

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if(myanager==null)
			{
				throw new CertificateException("No X509TrustManager available");
			}
			myanager.checkClientTrusted(chain,authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
			if(myanager==null)
			{
				throw new CertificateException("No X509TrustManager available");
			}
			myanager.checkServerTrusted(chain,authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return myanager != null ?
					myanager.getAcceptedIssuers() : null;

		}
	}


	@Override
	public Socket createSocket(Socket socket, String hostname, int port, boolean autoClose) throws IOException{

		
		// Layers TLS over the already connected socket using this instance's context, not the
		// parent's.
		SSLSocket ss = (SSLSocket) sslContext.getSocketFactory()
				.createSocket(socket, hostname, port, autoClose);
		try {
			// Verifying the host forces the handshake; on a mismatch both the TLS socket and the
			// underlying socket are closed before the error is rethrown, so no half-open
			// connection is left behind.
			getHostnameVerifier().verify(hostname, ss);
		} catch (IOException e) {
			try { ss.close(); } catch (IOException ignored) { }
			try { socket.close(); } catch (IOException ignored) { }
			throw e;
		}
		return ss;
	}

	@Override
	public Socket createSocket() throws IOException {
		
		// Unconnected socket from this context; no hostname check happens here.
		return sslContext.getSocketFactory().createSocket();
	}
	
	/**
	 * 用该socketfactory去替换默认的
	 */
	public void fixHttpsURLConnection(){
		// Process-wide: every HttpsURLConnection opened afterwards without its own factory uses
		// this context.
		HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
	}
	

}
